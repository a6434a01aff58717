/*
 * Callback interface that OpenPlayer's onCallParpared invokes right after the status listener's
 * onParpared.
 */
package com.valvolia.opensdk.listner;

public interface OpenPlayOnParpare {
      void OnParpare();
}
