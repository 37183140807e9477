/*
 * Part of the stand-in backend: the endpoints for waybill lookup, freight, pickup entry, fetch orders.
 * An entered pickup is a waybill row (Status "picked", IsComplement = fully entered) that keeps the entry's keys;
 * a fetch order (FetchOrders) is open, fetched (its WaybillNos) or cancelled. Phones are kept plain and go out
 * encrypted with the app's DES3Utils where the app decrypts them.
 */
package stubserver;

import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.melraren.runningfish.utils.DES3Utils;

import java.util.ArrayList;
import java.util.List;

class LookupRoutes {

	static final String FAIL = "GL_000";
	/** The keys of an entry as AddExpressOrder sends them and GetExpressOrderInfo gives them back. */
	static final String[] TEXT = { "FetchOrderNo", "MerchantNo", "SendName", "SendPhone", "SendCompany", "DrpProvince",
			"DrpCity", "DrpArea", "SendAddress", "ReceiveName", "ReceivePhone", "ReceiveProvince", "ReceiveCity",
			"ReceiveArea", "ReceiveAddress", "SendGoodsName", "BankCardNumber", "BankCardName", "Remark" };
	static final String[] NUM = { "DeliverFeeType", "AccountType", "ReciveExpressId", "SendGoodsNum", "Number",
			"FinacialWeight", "Long", "Wide", "High", "AcceptAmount", "ProtectFee", "ProtectedFee", "Factorage",
			"FactorageFee" };
	/** Waybill key, addfetchorder key. */
	static final String[] FETCHED = { "SendName", "SendName", "SendPhone", "SendTelePhone", "DrpProvince",
			"SendProvince", "DrpCity", "SendCity", "DrpArea", "SendArea", "SendAddress", "SendAddress", "ReceiveName",
			"ReceiveName", "ReceivePhone", "ReceiveTelePhone", "ReceiveProvince", "ReceiveProvince", "ReceiveCity",
			"ReceiveCity", "ReceiveArea", "ReceiveArea", "ReceiveAddress", "ReceiveAddress", "SendGoodsName",
			"SustenanceName", "FinacialWeight", "Weight", "Remark", "Remark", "FetchOrderNo", "FetchOrderNo" };

	static void register(final StubServer s) {
		// 运单查询：单号按类型（同入站）、重复时按商家；答商家、地址和该运单的历史
		s.route("dps/QuickSelectOrder/QuickSelectOrder", req -> {
			List<JsonObject> ws = new ArrayList<JsonObject>();
			String err = StationRoutes.pick(s, req, ws);
			if (ws.size() != 1) {
				return StubServer.fail(FAIL, err);
			}
			JsonObject w = ws.get(0);
			return StubServer.ok("AE_003", StubServer.obj("MerchantName", str(w, "MerchantName"), "ReceiveAddress",
					str(w, "ReceiveAddress"), "logs", w.has("Logs") ? w.get("Logs") : new JsonArray()));
		});

		// 运费：首重1公斤，续重按公斤进位；同区、同市、同省、跨省逐级加价、加时
		s.route("dps/QuickSelectOrder/FreightSelect", req -> {
			String[] from = area(s, req.str("SendAreaId"));
			String[] to = area(s, req.str("ReceiveAreaId"));
			double kg;
			try {
				kg = Double.parseDouble(req.str("Weight"));
			} catch (RuntimeException e) {
				kg = 0;
			}
			if (from == null || to == null) {
				return StubServer.fail(FAIL, "地区不存在");
			}
			if (kg <= 0) {
				return StubServer.fail(FAIL, "重量填写有误");
			}
			int level = !from[0].equals(to[0]) ? 3 : !from[1].equals(to[1]) ? 2 : !from[2].equals(to[2]) ? 1 : 0;
			return StubServer.ok("BF_001", StubServer.obj("EffectiveTime", 12 * (level + 1), "Freight",
					6 + 2 * level + (Math.ceil(kg) - 1) * (2 + level)));
		});

		// 揽件录单：新单（单号自动生成或已被占用时拒绝）或修改本人揽收的运单
		s.route("ExpressOrder/ExpressEntering/AddExpressOrder", req -> {
			boolean add = req.json.get("IsAdd").getAsBoolean();
			String no = req.json.get("IsAutoWaybillNo").getAsBoolean() ? next(s) : req.str("WaybillNo");
			JsonObject w = s.find("Waybills", "DeliverCode", no);
			JsonObject order = s.find("FetchOrders", "FetchOrderNo", req.str("FetchOrderNo"));
			if (add && w != null) {
				return StubServer.fail(FAIL, "运单号" + no + "已被使用");
			} else if (!add && (w == null || !w.has("IsComplement") || w.get("DeliverManId").getAsLong() != req.num("UserId"))) {
				return StubServer.fail(FAIL, "运单" + no + "不是您揽收的");
			} else if (req.str("FetchOrderNo") != null && !mine(order, req)) {
				return StubServer.fail(FAIL, "受理单不存在");
			}
			String done = !add && w.get("IsComplement").getAsBoolean() ? "揽件信息已修改" : "揽件信息已录入";
			w = add ? pickup(s, req, no) : w;
			for (String k : TEXT) {
				copy(w, k, req, k);
			}
			for (String k : NUM) {
				copy(w, k, req, k);
			}
			w.addProperty("MerchantName", str(w, "SendName"));
			w.add("GoodsNum", w.get("SendGoodsNum"));
			w.addProperty("IsComplement", true);
			StubServer.log(w, done);
			if (order != null && add) {
				order.addProperty("Status", "fetched");
				order.getAsJsonArray("WaybillNos").add(no);
			}
			if (order != null) {
				// 受理单的揽件运费：寄付（现付）运单的运费之和
				double freight = 0;
				for (JsonElement n : order.getAsJsonArray("WaybillNos")) {
					JsonObject x = s.find("Waybills", "DeliverCode", n.getAsString());
					freight += x.has("DeliverFeeType") && x.get("DeliverFeeType").getAsInt() == 1 ? x.get("AcceptAmount").getAsDouble() : 0;
				}
				order.addProperty("Freight", freight);
			}
			return new StubServer.Reply("AU_001", "录单成功，运单号：" + no, new JsonObject(), null, null);
		});

		// 录入的运单（修改、补录用），电话加密
		s.route("ExpressOrder/ExpressEntering/GetExpressOrderInfo", req -> {
			JsonObject w = s.find("Waybills", "DeliverCode", req.num("WaybillNo"));
			if (w == null || !w.has("IsComplement") || w.get("DeliverManId").getAsLong() != req.num("UserId")) {
				return StubServer.fail(FAIL, "没有该运单的揽件信息");
			}
			JsonObject d = StubServer.obj("WaybillNo", req.num("WaybillNo"));
			for (String k : TEXT) {
				if (w.has(k)) {
					d.add(k, w.get(k));
				}
			}
			for (String k : NUM) {
				d.add(k, w.has(k) ? w.get(k) : new JsonPrimitive(0));
			}
			d.addProperty("SendPhone", des(str(w, "SendPhone")));
			d.addProperty("ReceivePhone", des(str(w, "ReceivePhone")));
			return StubServer.ok("AU_004", StubServer.obj("Datas", d));
		});

		// 我的受理单：未揽件的一单一行，已揽件的按其运单；Percent = 已揽件 / 未取消
		s.route("fetchorder/fetchorder/getfetchorderquery", req -> {
			JsonArray datas = new JsonArray();
			int all = 0;
			int fetched = 0;
			for (JsonObject o : s.where("FetchOrders", "DeliverManId", req.num("UserId"))) {
				int status = status(o);
				all += status == 3 ? 0 : 1;
				fetched += status == 2 ? 1 : 0;
				JsonArray details = new JsonArray();
				for (JsonElement no : status == 2 ? o.getAsJsonArray("WaybillNos") : new JsonArray()) {
					JsonObject w = s.find("Waybills", "DeliverCode", no.getAsString());
					details.add(detail(o, no.getAsLong(), w != null && w.get("IsComplement").getAsBoolean()));
				}
				if (status != 2) {
					details.add(detail(o, null, false));
				}
				datas.add(StubServer.obj("FetchOrderNo", str(o, "FetchOrderNo"), "Detials", details));
			}
			return StubServer.ok("BB_003", StubServer.obj("Datas", datas, "Percent", all == 0 ? 0 : (double) fetched / all));
		});

		// 受理单详情，电话加密
		s.route("fetchorder/fetchorder/GetFetchOrderInfo", req -> {
			JsonObject o = s.find("FetchOrders", "FetchOrderNo", req.str("FetchOrderNo"));
			if (!mine(o, req)) {
				return StubServer.fail(FAIL, "受理单不存在");
			}
			JsonObject d = o.deepCopy();
			for (String k : new String[] { "SendMobilePhone", "SendTelePhone", "ToMobile", "ToPhone" }) {
				d.addProperty(k, des(str(o, k)));
			}
			d.addProperty("IsDelete", status(o) == 3);
			return StubServer.ok("BB_001", StubServer.obj("Datas", d));
		});

		// 受理（揽件）：记下运单，受理单转为已揽件
		s.route("fetchorder/fetchorder/addfetchorder", req -> {
			JsonObject o = s.find("FetchOrders", "FetchOrderNo", req.str("FetchOrderNo"));
			String no = "" + req.num("WaybillNo");
			if (!mine(o, req)) {
				return StubServer.fail(FAIL, "受理单不存在");
			} else if (status(o) != 1) {
				return StubServer.fail(FAIL, status(o) == 3 ? "此受理单已被取消" : "此受理单已揽件");
			} else if (s.find("Waybills", "DeliverCode", no) != null) {
				return StubServer.fail(FAIL, "运单号" + no + "已被使用");
			}
			JsonObject w = pickup(s, req, no);
			for (int i = 0; i < FETCHED.length; i += 2) {
				copy(w, FETCHED[i], req, FETCHED[i + 1]);
			}
			w.addProperty("MerchantName", str(w, "SendName"));
			w.addProperty("IsComplement", false);
			o.addProperty("Status", "fetched");
			o.getAsJsonArray("WaybillNos").add(no);
			return new StubServer.Reply("BC_003", "受理成功", new JsonObject(), null, null);
		});
	}

	/** A new picked-up waybill of the courier, with its first history line. */
	static JsonObject pickup(StubServer s, StubServer.Request req, String no) {
		JsonObject w = StubServer.obj("DeliverCode", no, "FormCode", "", "MerchantId", 0, "WaybillType", 0, "GoodsNum", 1,
				"NeedAmount", 0, "Status", "picked", "StationId", req.num("StationId"), "DeliverManId", req.num("UserId"));
		s.list("Waybills").add(w);
		StubServer.log(w, "已揽收（" + str(s.find("Users", "UserId", req.num("UserId")), "UserName") + "）");
		return w;
	}

	/** The next free number after the highest numeric waybill number. */
	static String next(StubServer s) {
		long max = 880000000L;
		for (JsonElement e : s.list("Waybills")) {
			String no = str(e.getAsJsonObject(), "DeliverCode");
			max = no.matches("\\d+") ? Math.max(max, Long.parseLong(no)) : max;
		}
		return "" + (max + 1);
	}

	/** 1 open, 2 fetched, 3 cancelled, as the app's FetchStatus. */
	static int status(JsonObject o) {
		String st = str(o, "Status");
		return "fetched".equals(st) ? 2 : "cancelled".equals(st) ? 3 : 1;
	}

	static boolean mine(JsonObject order, StubServer.Request req) {
		return order != null && order.get("DeliverManId").getAsLong() == req.num("UserId");
	}

	static JsonObject detail(JsonObject o, Long waybillNo, boolean complement) throws Exception {
		return StubServer.obj("FetchOrderNo", str(o, "FetchOrderNo"), "FetchStatus", status(o), "CreateTime",
				str(o, "CreateTime"), "AssignDeliverTime", str(o, "AssignDeliverTime"), "RequireFetchTime",
				str(o, "RequireFetchTime"), "SendBy", str(o, "SendBy"), "MobilePhone", des(str(o, "SendMobilePhone")),
				"TelePhone", des(str(o, "SendTelePhone")), "SendProvinceName", str(o, "SendProvince"), "SendCityName",
				str(o, "SendCity"), "SendAreaName", str(o, "SendArea"), "SendAddress", str(o, "SendAddress"),
				"WaybillNo", waybillNo, "IsComplement", complement);
	}

	/** Province, city and area id of an area id, or null. */
	static String[] area(StubServer s, String areaId) {
		for (JsonElement p : s.list("Provinces")) {
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("Citys")) {
				for (JsonElement a : c.getAsJsonObject().getAsJsonArray("Areas")) {
					if (str(a.getAsJsonObject(), "AreaId").equals(areaId)) {
						return new String[] { str(p.getAsJsonObject(), "ProvinceId"), str(c.getAsJsonObject(), "CityId"), areaId };
					}
				}
			}
		}
		return null;
	}

	static void copy(JsonObject to, String key, StubServer.Request req, String from) {
		JsonElement v = req.json.get(from);
		if (v != null && !v.isJsonNull()) {
			to.add(key, v);
		}
	}

	static String des(String plain) throws Exception {
		return DES3Utils.encryptMode(plain == null ? "" : plain);
	}
}
