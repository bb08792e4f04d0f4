/*
 * Dispatches process lifecycle events to the wrapped OpenAdsManager, calling its onStart only for
 * ON_START.
 */
package com.studio.main.utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Lifecycle adapter that forwards ON_START to OpenAdsManager.
 */
public class OpenAdsManager_LifecycleAdapter implements GeneratedAdapter {

  final OpenAdsManager adsManager;

  OpenAdsManager_LifecycleAdapter(OpenAdsManager adsManager) {
    this.adsManager = adsManager;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger methodCallsLogger) {
    boolean hasLogger = methodCallsLogger != null;
    // ON_ANY dispatch is ignored because OpenAdsManager has no handler for it.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // With a logger, onStart runs only when the logger approves this call name and type; without
      // one it always runs.
      if (!hasLogger || methodCallsLogger.approveCall("onStart", 1)) {
        adsManager.onStart();
      }
      return;
    }
  }
}
