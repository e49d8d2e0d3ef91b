/*
 * Serializable per-supplier order in a cart checkout. It holds status, fee, supplier, channel,
 * depot and warehouse fields, fee and coupon strings, and a list of CatSubOrder lines. Accessors
 * are plain reads and writes.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CatOrder implements Serializable {
   private int orderStatus;
   private String orderFee;
   private int supplierId;
   private String supplierName;
   private int channelType;
   private int depotType;
   private String warehouseName;
   /**
    * logisticsFee and coupon are strings and are not combined with orderFee here. Any total comes
    * from elsewhere.
    */
   private String logisticsFee;
   private String coupon;
   /**
    * The list of lines is stored by reference and is null until setSubOrders is called.
    */
   private ArrayList<CatSubOrder>subOrders;

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderFee() {
        return orderFee;
    }

    public int getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getDepotType() {
        return depotType;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public String getLogisticsFee() {
        return logisticsFee;
    }

    public String getCoupon() {
        return coupon;
    }

    public ArrayList<CatSubOrder> getSubOrders() {
        return subOrders;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderFee(String orderFee) {
        this.orderFee = orderFee;
    }

    public void setSupplierId(int supplierId) {
        this.supplierId = supplierId;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setDepotType(int depotType) {
        this.depotType = depotType;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public void setLogisticsFee(String logisticsFee) {
        this.logisticsFee = logisticsFee;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setSubOrders(ArrayList<CatSubOrder> subOrders) {
        this.subOrders = subOrders;
    }
}
