// Stands in for the Mux Data core SDK: the customer's data of a view, in four parts.
package com.mux.stats.sdk.core.model;

public class CustomerData extends BaseQueryData {
    private CustomerVideoData customerVideoData = new CustomerVideoData();
    private CustomerPlayerData customerPlayerData = new CustomerPlayerData();
    private CustomerViewData customerViewData = new CustomerViewData();
    private CustomData customData = new CustomData();

    public CustomerVideoData getCustomerVideoData() { return customerVideoData; }
    public void setCustomerVideoData(CustomerVideoData data) { this.customerVideoData = data; }
    public CustomerPlayerData getCustomerPlayerData() { return customerPlayerData; }
    public void setCustomerPlayerData(CustomerPlayerData data) { this.customerPlayerData = data; }
    public CustomerViewData getCustomerViewData() { return customerViewData; }
    public void setCustomerViewData(CustomerViewData data) { this.customerViewData = data; }
    public CustomData getCustomData() { return customData; }
    public void setCustomData(CustomData data) { this.customData = data; }
}
