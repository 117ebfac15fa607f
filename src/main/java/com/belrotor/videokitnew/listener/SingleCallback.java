/*
 * Generic callback that passes three values of caller-chosen types in one call.
 */
package com.belrotor.videokitnew.listener;

public interface SingleCallback<T1, T2, T3> {

    void onSingleCallback(T1 t1, T2 t2, T3 t3);
}
