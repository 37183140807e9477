package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//揽件录单请求体，键名与GetExpressOrderInfo返回的Datas一致
public class RequestCommitReceiveInfo extends RequestBase {

	//运单号
	@Expose
	@SerializedName("WaybillNo")
	public String DeliverCode;

	//取件单号
	@Expose
	@SerializedName("FetchOrderNo")
	public String fetchOrderNo;

	//是否自动生成运单号
	@Expose
	@SerializedName("IsAutoWaybillNo")
	public boolean IsAutoWaybillNo;

	//是否新增
	@Expose
	@SerializedName("IsAdd")
	public boolean isAdd;

	//收件信息ID
	@Expose
	@SerializedName("ReciveExpressId")
	public int ReciveExpressId;

	//结算方式
	@Expose
	@SerializedName("DeliverFeeType")
	public int DeliverFeeType;

	//结算类型
	@Expose
	@SerializedName("AccountType")
	public int AccountType;

	//月结号
	@Expose
	@SerializedName("MerchantNo")
	public String MerchantNo;

	//寄件人
	@Expose
	@SerializedName("SendName")
	public String SendName;

	//寄件人电话
	@Expose
	@SerializedName("SendPhone")
	public String SendPhone;

	//寄件公司
	@Expose
	@SerializedName("SendCompany")
	public String SendCompany;

	//寄件省
	@Expose
	@SerializedName("DrpProvince")
	public String DrpProvince;

	//寄件市
	@Expose
	@SerializedName("DrpCity")
	public String DrpCity;

	//寄件区县
	@Expose
	@SerializedName("DrpArea")
	public String DrpArea;

	//寄件详细地址
	@Expose
	@SerializedName("SendAddress")
	public String SendAddress;

	//收件人
	@Expose
	@SerializedName("ReceiveName")
	public String ReceiveName;

	//收件人电话
	@Expose
	@SerializedName("ReceivePhone")
	public String ReceivePhone;

	//收件省
	@Expose
	@SerializedName("ReceiveProvince")
	public String ReceiveProvince;

	//收件市
	@Expose
	@SerializedName("ReceiveCity")
	public String ReceiveCity;

	//收件区县
	@Expose
	@SerializedName("ReceiveArea")
	public String ReceiveArea;

	//收件详细地址
	@Expose
	@SerializedName("ReceiveAddress")
	public String ReceiveAddress;

	//物品名称
	@Expose
	@SerializedName("SendGoodsName")
	public String SendGoodsName;

	//物品件数
	@Expose
	@SerializedName("SendGoodsNum")
	public int SendGoodsNum;

	//包裹数
	@Expose
	@SerializedName("Number")
	public int Number;

	//结算重量
	@Expose
	@SerializedName("FinacialWeight")
	public Double FinacialWeight;

	//长
	@Expose
	@SerializedName("Long")
	public double Long;

	//宽
	@Expose
	@SerializedName("Wide")
	public double Wide;

	//高
	@Expose
	@SerializedName("High")
	public double High;

	//运费
	@Expose
	@SerializedName("AcceptAmount")
	public double AcceptAmount;

	//保价值
	@Expose
	@SerializedName("ProtectFee")
	public double ProtectFee;

	//保价费
	@Expose
	@SerializedName("ProtectedFee")
	public double ProtectedFee;

	//代收货款
	@Expose
	@SerializedName("Factorage")
	public double Factorage;

	//代收手续费
	@Expose
	@SerializedName("FactorageFee")
	public double FactorageFee;

	//银行卡号
	@Expose
	@SerializedName("BankCardNumber")
	public String BankCardNumber;

	//开户行
	@Expose
	@SerializedName("BankCardName")
	public String BankCardName;

	//备注
	@Expose
	@SerializedName("Remark")
	public String Remark;

	//接口版本
	@Expose
	@SerializedName("Version")
	public String version;
}
