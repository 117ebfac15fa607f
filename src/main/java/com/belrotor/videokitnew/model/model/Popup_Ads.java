/*
 * Empty public class with no fields or methods, only the implicit default constructor.
 */
package com.belrotor.videokitnew.model.model;

public class Popup_Ads {
}
