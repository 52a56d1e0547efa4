// Stands in for the Mux Data core SDK: the customer's custom data.
package com.mux.stats.sdk.core.model;

public class CustomData extends BaseQueryData {
}
