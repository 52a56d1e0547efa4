// Stands in for the Mux Data core SDK: the customer's view data.
package com.mux.stats.sdk.core.model;

public class CustomerViewData extends BaseQueryData {
}
