// Stands in for the Mux Data core SDK: log priorities.
package com.mux.stats.sdk.muxstats;

public enum LogPriority { VERBOSE, DEBUG, INFO, WARN, ERROR }
