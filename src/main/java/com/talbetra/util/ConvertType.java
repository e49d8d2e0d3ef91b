/*
 * Maps integer codes to Chinese display labels, with one static method per kind of code. Each
 * method is a plain if-else chain that has a fallback for codes it doesn't list.
 */
package com.talbetra.util;

public class ConvertType {
    /**
     * Type 1 yields an empty string, 2 and 3 get their own labels, and every other value falls
     * through to the last label, including zero and negatives.
     */
    public static String covert2Type(int type){
        if(type == 1){
            return "";
        } else if (type == 2){
            return "专题";
        }else if(type == 3){
            return "评测";
        }else{
            return "专辑";
        }
    }

    /**
     * Codes -1 through 4 cover the order states; any other code returns an empty string.
     */
    public static String covert2OrderState(int orderStatus){
        if(orderStatus == -1){
            return "交易结束";
        } else if(orderStatus == 0){
            return "待付款";
        } else if(orderStatus == 1){
            return "待发货";
        } else if(orderStatus == 2){
            return "待收货";
        } else if(orderStatus == 3){
            return "交易完成";
        } else if(orderStatus == 4){
            return "已评价";
        } else{
            return "";
        }
    }

    /**
     * The label for code 0 keeps its surrounding spaces. Codes 1 to 3 share one label, and any
     * other code gives an empty string.
     */
    public static String covert2RewardType(int incomeType){
        if(incomeType == 0){
            return " 推广奖励 ";
        } else if(incomeType == 1 || incomeType == 2 || incomeType == 3){
            return "团队奖励";
        } else {
            return "";
        }
    }
}
