// SKELETON: placeholder so the build compiles; to be written fully.
package com.belrotor.videokitnew.view;

public class NoEffect {
}
