/*
 * Part of the stand-in backend: the endpoints for sign, refuse and hold, waiting to return, festival counts.
 */
package stubserver;

import static stubserver.StubServer.dbl;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DeliveryRoutes {

	static final String FAIL = "GL_000";

	static void register(final StubServer s) {
		// 签收/拒收/滞留前的信息：运单须在本派送员手中
		s.route("dms/backstation/getsigninfolist", req -> {
			List<JsonObject> ws = new ArrayList<JsonObject>();
			String err = mine(s, req, ws);
			if (err != null) {
				return StubServer.fail(FAIL, err);
			}
			JsonArray infos = new JsonArray();
			double need = 0;
			for (JsonObject w : ws) {
				need += dbl(w, "NeedAmount");
				infos.add(StubServer.obj("DeliverCode", str(w, "DeliverCode"), "MerchantName", str(w, "MerchantName"),
						"NeedAmount", dbl(w, "NeedAmount"), "NeedBackAmount", dbl(w, "NeedBackAmount"),
						"ReceiveBy", str(w, "ReceiveName")));
			}
			JsonObject check = StubServer.obj("IsInputSignPic", rule(s, ws, "SignPic"),
					"IsInputDescript", rule(s, ws, "SignDescript"),
					"IsInputPeriodAccountCode", rule(s, ws, "PeriodAccountCode"),
					"IsInputPayReason", rule(s, ws, "PayReason"));
			return StubServer.ok("AY_009", StubServer.obj("CheckModules", check,
					"ShowModules", StubServer.obj("IsShowAcceptType", need > 0), "Waybillinfos", infos,
					"WaitBackStationCount", waiting(s, req).size()));
		});
		s.route("dms/backstation/getrefuseinfolist", req -> {
			List<JsonObject> ws = new ArrayList<JsonObject>();
			String err = mine(s, req, ws);
			if (err != null) {
				return StubServer.fail(FAIL, err);
			}
			JsonObject check = StubServer.obj("IsInputRefuseDescript", rule(s, ws, "RefuseDescript"),
					"IsInputFirstReason", s.list("RefuseReasons").size() > 0);
			return StubServer.ok("BA_008", StubServer.obj("CheckModules", check,
					"WaitBackStationCount", waiting(s, req).size()));
		});
		s.route("dms/backstation/getremaininfolist", req -> {
			List<JsonObject> ws = new ArrayList<JsonObject>();
			String err = mine(s, req, ws);
			if (err != null) {
				return StubServer.fail(FAIL, err);
			}
			boolean second = false;
			for (JsonElement r : s.list("RemainReasons")) {
				second |= r.getAsJsonObject().has("SubReasons");
			}
			JsonObject check = StubServer.obj("IsInputRemainDescript", rule(s, ws, "RemainDescript"),
					"IsInputFirstReason", s.list("RemainReasons").size() > 0, "IsInputSecondReason", second);
			return StubServer.ok("AZ_008", StubServer.obj("CheckModules", check,
					"WaitBackStationCount", waiting(s, req).size()));
		});

		// 签收：签收人、支付方式，月结须填对商家的月结编号
		s.route("dms/backstation/dosignlist", req -> {
			List<JsonObject> ws = new ArrayList<JsonObject>();
			String err = mine(s, req, ws);
			String by = text(req.str("SignCustomer"));
			double need = 0;
			for (JsonObject w : ws) {
				need += dbl(w, "NeedAmount");
			}
			long accept = req.num("AcceptType");
			if (err == null && by == null) {
				err = "请填写签收人";
			} else if (err == null && need > 0 && (accept < 1 || accept > 5)) {
				err = "请选择支付方式";
			}
			for (int i = 0; err == null && accept == 3 && i < ws.size(); i++) {
				JsonObject m = s.find("Merchants", "MerchantId", str(ws.get(i), "MerchantId"));
				if (m.has("PeriodAccountCode")
						&& !str(m, "PeriodAccountCode").equalsIgnoreCase(String.valueOf(text(req.str("PeriodAccountCode"))))) {
					err = "月结编号错误";
				}
			}
			if (err != null) {
				return StubServer.fail(FAIL, err);
			}
			for (JsonObject w : ws) {
				w.addProperty("Status", "signed");
				w.addProperty("SignBy", by);
				w.addProperty("SignType", req.num("SignType"));
				w.addProperty("AcceptType", accept);
				w.addProperty("PeriodAccountCode", text(req.str("PeriodAccountCode")));
				w.addProperty("PayReasonCode", text(req.str("PayReasonCode")));
				done(w, req, "已签收，签收人：" + by);
			}
			return StubServer.ok("AY_010", null);
		});
		s.route("dms/backstation/dorefuselist", req -> {
			List<JsonObject> ws = new ArrayList<JsonObject>();
			String err = mine(s, req, ws);
			String reason = text(req.str("FirstReasonCode"));
			JsonObject r = s.find("RefuseReasons", "StatusNo", reason);
			if (err == null && r == null) {
				err = "请选择拒收原因";
			} else if (err == null && rule(s, ws, "RefuseDescript") && text(req.str("Descript")) == null) {
				err = "请输入详细原因";
			}
			if (err != null) {
				return StubServer.fail(FAIL, err);
			}
			for (JsonObject w : ws) {
				w.addProperty("Status", "refused");
				w.addProperty("RefuseReasonCode", reason);
				done(w, req, "拒收：" + str(r, "StatusName"));
			}
			return StubServer.ok("BA_009", null);
		});
		s.route("dms/backstation/doremainlist", req -> {
			List<JsonObject> ws = new ArrayList<JsonObject>();
			String err = mine(s, req, ws);
			String first = text(req.str("FirstReasonCode"));
			String second = text(req.str("SecondReasonCode"));
			JsonObject r = s.find("RemainReasons", "StatusNo", first);
			JsonObject sub = r == null || !r.has("SubReasons") ? null : find(r.getAsJsonArray("SubReasons"), second);
			if (err == null && r == null) {
				err = "请选择一级原因";
			} else if (err == null && r.has("SubReasons") && sub == null) {
				err = "请选择二级原因";
			} else if (err == null && rule(s, ws, "RemainDescript") && text(req.str("Descript")) == null) {
				err = "请输入详细说明";
			}
			if (err != null) {
				return StubServer.fail(FAIL, err);
			}
			for (JsonObject w : ws) {
				w.addProperty("Status", "remain");
				w.addProperty("RemainReasonCode", first);
				w.addProperty("RemainSubReasonCode", second);
				done(w, req, "滞留：" + str(r, "StatusName") + (sub == null ? "" : "-" + str(sub, "StatusName")));
			}
			return StubServer.ok("AZ_009", null);
		});

		// 滞留二级原因
		s.route("pms/StatusInfo/GetStatusInfoByParentStatusTypeNo", req -> {
			JsonObject r = s.find("RemainReasons", "StatusNo", req.str("StatusNo"));
			if (r == null) {
				return StubServer.fail(FAIL, "没有该原因");
			}
			return StubServer.ok("AD_002", StubServer.obj("StatusInfo",
					r.has("SubReasons") ? r.get("SubReasons") : new JsonArray()));
		});

		// 待归班明细：本人派送中的运单，按 DetailsDataStartIndex..DetailsDataEndIndex（从 1 起）分页
		s.route("dms/BackStation/GetWaitBackStationDetails", req -> {
			List<JsonObject> ws = waiting(s, req);
			JsonArray details = new JsonArray();
			for (long i = Math.max(1, req.num("DetailsDataStartIndex")); i <= req.num("DetailsDataEndIndex")
					&& i <= ws.size(); i++) {
				JsonObject w = ws.get((int) i - 1);
				details.add(StubServer.obj("MerchantId", w.get("MerchantId").getAsInt(),
						"MerchantName", str(w, "MerchantName"), "WaybillType", str(w, "WaybillType"),
						"DeliverCode", str(w, "DeliverCode"), "WaybillStatus", str(w, "Status"),
						"ReceiveBy", str(w, "ReceiveName"), "GoodsNum", w.get("GoodsNum").getAsInt(),
						"FormCode", str(w, "FormCode")));
			}
			return StubServer.ok("AE_002", StubServer.obj("Details", details));
		});

		// 米粉节接单量：本站 Start..End 之间的订单，按片区数已出库(B)与未出库(C)，片区按 DetailsDataStartIndex..DetailsDataEndIndex（从 1 起）分页
		s.route("Other/Common/GetXiaomiDataTemp", req -> {
			Date start = date(req.str("Start"));
			Date end = date(req.str("End"));
			if (start == null || end == null) {
				return StubServer.fail(FAIL, "时间格式不正确");
			}
			Map<String, int[]> counts = new LinkedHashMap<String, int[]>();
			for (JsonObject o : s.where("XiaomiOrders", "StationId", req.num("StationId"))) {
				Date t = date(str(o, "OrderTime"));
				if (t.before(start) || t.after(end)) {
					continue;
				}
				if (!counts.containsKey(str(o, "Center"))) {
					counts.put(str(o, "Center"), new int[2]);
				}
				counts.get(str(o, "Center"))[o.get("Out").getAsBoolean() ? 0 : 1]++;
			}
			JsonArray datas = new JsonArray();
			int i = 0;
			for (Map.Entry<String, int[]> e : counts.entrySet()) {
				if (++i >= req.num("DetailsDataStartIndex") && i <= req.num("DetailsDataEndIndex")) {
					datas.add(StubServer.obj("A", e.getKey(), "B", "" + e.getValue()[0], "C", "" + e.getValue()[1]));
				}
			}
			return StubServer.ok("AI_003", StubServer.obj("Datas", datas));
		});
	}

	/** The request's waybills into ws, or why they can't be handled: each must be out with this delivery man. */
	static String mine(StubServer s, StubServer.Request req, List<JsonObject> ws) {
		JsonArray codes = req.json.getAsJsonArray("DeliverCodes");
		if (codes == null || codes.size() == 0) {
			return "单号为空";
		}
		for (JsonElement c : codes) {
			JsonObject w = s.find("Waybills", "DeliverCode", c.getAsString());
			if (w == null) {
				return "运单" + c.getAsString() + "不存在";
			}
			if (!"out".equals(str(w, "Status")) || w.get("DeliverManId").getAsLong() != req.num("UserId")) {
				return "运单" + c.getAsString() + "不在您的派送中";
			}
			ws.add(w);
		}
		return null;
	}

	/** This delivery man's waybills still out (waiting to go back to the station). */
	static List<JsonObject> waiting(StubServer s, StubServer.Request req) {
		List<JsonObject> ws = new ArrayList<JsonObject>();
		for (JsonObject w : s.where("Waybills", "DeliverManId", req.num("UserId"))) {
			if ("out".equals(str(w, "Status"))) {
				ws.add(w);
			}
		}
		return ws;
	}

	/** Whether a merchant rule (a field of the merchant row) holds for any of the waybills. */
	static boolean rule(StubServer s, List<JsonObject> ws, String key) {
		for (JsonObject w : ws) {
			JsonObject m = s.find("Merchants", "MerchantId", str(w, "MerchantId"));
			JsonElement v = m == null ? null : m.get(key);
			if (v != null && (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isBoolean() || v.getAsBoolean())) {
				return true;
			}
		}
		return false;
	}

	/** Records the outcome: who, where, when, and a line in the waybill's history. */
	static void done(JsonObject w, StubServer.Request req, String result) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		w.addProperty("Descript", text(req.str("Descript")));
		w.addProperty("Latitude", text(req.str("Latitude")));
		w.addProperty("Longitude", text(req.str("Longitude")));
		w.addProperty("BackTime", now);
		StubServer.log(w, result);
	}

	static JsonObject find(JsonArray rows, String statusNo) {
		for (JsonElement e : rows) {
			if (str(e.getAsJsonObject(), "StatusNo").equals(statusNo)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The app sends absent values as "null" (value + ""): both mean none. */
	static String text(String v) {
		return v == null || v.trim().isEmpty() || "null".equals(v) ? null : v.trim();
	}

	/** "2015-4-05" or "2015-4-05 23:59:59". */
	static Date date(String v) {
		if (v == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(v.trim().contains(" ") ? "yyyy-M-d HH:mm:ss" : "yyyy-M-d").parse(v.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
