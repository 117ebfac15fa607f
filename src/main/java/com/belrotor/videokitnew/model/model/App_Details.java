/*
 * Empty public class: no fields or methods beyond the implicit default constructor.
 */
package com.belrotor.videokitnew.model.model;

public class App_Details {
}
