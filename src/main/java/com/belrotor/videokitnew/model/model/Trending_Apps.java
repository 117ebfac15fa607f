/*
 * Empty public class; it declares no fields, constructors or methods.
 */
package com.belrotor.videokitnew.model.model;

public class Trending_Apps {
}
