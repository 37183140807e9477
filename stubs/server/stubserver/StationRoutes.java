/*
 * Part of the stand-in backend: the endpoints for into station, out to a delivery man, transfer, the waiting lists, merchants.
 */
package stubserver;

import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class StationRoutes {

	static final String FAIL = "GL_000";

	static void register(final StubServer s) {
		// 商家列表
		s.route("pms/Merchant/GetMerchantList", req -> {
			JsonArray ms = new JsonArray();
			for (JsonElement e : s.list("Merchants")) {
				JsonObject m = e.getAsJsonObject();
				ms.add(StubServer.obj("MerchantId", m.get("MerchantId").getAsInt(), "MerchantName", str(m, "MerchantName")));
			}
			return StubServer.ok("AM_001", StubServer.obj("Merchants", ms));
		});

		// 入站：本站待入站的运单
		s.route("dms/intostation/getwaitintostationcount", req -> StubServer.ok("AF_001",
				StubServer.obj("Count", at(s, req.num("StationId"), "wait_into").size())));
		s.route("dms/intostation/getwaitintostationdetails", req -> StubServer.ok("AF_002",
				StubServer.obj("Details", page(at(s, req.num("StationId"), "wait_into"), req, "待入站"))));
		s.route("dms/intostation/dointostationnew", req -> {
			List<JsonObject> ws = new ArrayList<JsonObject>();
			String err = pick(s, req, ws);
			JsonObject w = ws.isEmpty() ? null : ws.get(0);
			if (err == null && !"wait_into".equals(str(w, "Status"))) {
				err = "in_station".equals(str(w, "Status")) ? "该运单已入库" : "该运单当前状态不能入库";
			}
			if (err != null) {
				return StubServer.fail(FAIL, err);
			}
			w.addProperty("Status", "in_station");
			StubServer.log(w, "已入站（" + str(s.find("Stations", "StationId", req.num("StationId")), "StationName") + "）");
			return new StubServer.Reply("AF_003", "入库成功", StubServer.obj("WaitIntoStationCount",
					at(s, req.num("StationId"), "wait_into").size()), null, null);
		});

		// 出站：本站已入库、待分配给配送员的运单
		s.route("dms/outstation/getwaitoutstationcount", req -> StubServer.ok("AG_001",
				StubServer.obj("Count", at(s, req.num("StationId"), "in_station").size())));
		s.route("dms/outstation/getwaitoutstationdetails", req -> StubServer.ok("AG_002",
				StubServer.obj("Details", page(at(s, req.num("StationId"), "in_station"), req, "待分配"))));
		s.route("dms/BackStation/GetWaitBackStationCount", req -> StubServer.ok("AE_001",
				StubServer.obj("Count", carrying(s, req.num("UserId")))));
		s.route("dms/outstation/dooutstationnew", req -> {
			JsonObject man = s.find("Users", "UserId", req.num("ToDeliverManId"));
			if (man == null || man.get("DeptId").getAsLong() != req.num("StationId")) {
				return StubServer.fail(FAIL, "配送员不属于本站");
			}
			List<JsonObject> ws = new ArrayList<JsonObject>();
			String err = pick(s, req, ws);
			JsonObject w = ws.isEmpty() ? null : ws.get(0);
			if (err == null && !"in_station".equals(str(w, "Status"))) {
				err = "wait_into".equals(str(w, "Status")) ? "该运单未入库" : "该运单当前状态不能出站";
			}
			if (err != null) {
				return StubServer.fail(FAIL, err);
			}
			w.addProperty("Status", "out");
			w.addProperty("DeliverManId", req.num("ToDeliverManId"));
			StubServer.log(w, "已出站，配送员：" + str(man, "UserName"));
			return new StubServer.Reply("AG_003", "出站成功", StubServer.obj(
					"WaitOutStationCount", at(s, req.num("StationId"), "in_station").size(),
					"WaitBackStationCount", carrying(s, req.num("ToDeliverManId"))), null, null);
		});

		// 转站
		s.route("pms/ExpressCompany/GetStationsBySortingCenterInfo", req -> {
			if (s.find("SortingCenters", "SortingCenterId", req.num("SortingCenterId")) == null) {
				return StubServer.fail(FAIL, "分拣中心不存在");
			}
			JsonArray stations = new JsonArray();
			for (JsonObject st : s.where("Stations", "SortingCenterId", req.num("SortingCenterId"))) {
				stations.add(StubServer.obj("StationId", st.get("StationId").getAsInt(), "StationName", str(st, "StationName")));
			}
			return StubServer.ok("AB_003", StubServer.obj("StationInfos", stations));
		});
		s.route("dms/turnstation/doturntostationnew", req -> {
			String err = turn(s, req, null);
			return err != null ? StubServer.fail(FAIL, err) : new StubServer.Reply("AH_001", "转站成功", new JsonObject(), null, null);
		});
		s.route("dms/turnstation/doturntosortingcenternew", req -> {
			JsonObject sc = s.find("SortingCenters", "SortingCenterId", req.num("ToSortingCenterId"));
			String err = turn(s, req, sc == null ? "分拣中心不存在" : null);
			return err != null ? StubServer.fail(FAIL, err) : new StubServer.Reply("AH_003", "转分拣中心成功", new JsonObject(), null, null);
		});
	}

	/** A waybill of this station leaves it for ToStationId (via ToSortingCenterId when given); null or why not. */
	static String turn(StubServer s, StubServer.Request req, String err) {
		JsonObject to = s.find("Stations", "StationId", req.num("ToStationId"));
		List<JsonObject> ws = new ArrayList<JsonObject>();
		if (err == null) {
			err = pick(s, req, ws);
		}
		if (err == null && to == null) {
			err = "转往站点不存在";
		} else if (err == null && req.json.has("ToSortingCenterId")
				&& to.get("SortingCenterId").getAsLong() != req.num("ToSortingCenterId")) {
			err = "站点不属于所选分拣中心";
		} else if (err == null && req.num("ToStationId") == req.num("StationId")) {
			err = "不能转往本站";
		} else if (err == null && !text(req.str("Reason")).isEmpty() && s.find("TurnReasons", "StatusNo", req.str("Reason")) == null) {
			err = "转站原因不存在";
		} else if (err == null && "1".equals(req.str("Reason")) && text(req.str("Address")).isEmpty()) {
			err = "请填写修改的地址";
		} else if (err == null && !"in_station".equals(str(ws.get(0), "Status"))) {
			err = "该运单不在站内，不能转站";
		}
		if (err != null) {
			return err;
		}
		JsonObject w = ws.get(0);
		w.addProperty("Status", "turned");
		w.addProperty("StationId", req.num("ToStationId"));
		w.addProperty("TurnReason", text(req.str("Reason")));
		StubServer.log(w, "已转站至" + str(s.find("Stations", "StationId", req.num("ToStationId")), "StationName"));
		if (!text(req.str("Address")).isEmpty()) {
			w.addProperty("ReceiveAddress", req.str("Address"));
		}
		return null;
	}

	/**
	 * The waybill of this station that OrderNo names, by OrderNoType (-1 auto, 0 waybill, 1 order, 2 merchant
	 * waybill; order and merchant waybill numbers are both the FormCode here) and MerchantId when not 0; null or why not.
	 */
	static String pick(StubServer s, StubServer.Request req, List<JsonObject> out) {
		String no = text(req.str("OrderNo"));
		long type = req.json.has("OrderNoType") ? req.num("OrderNoType") : -1;
		long merchant = req.num("MerchantId");
		for (JsonElement e : s.list("Waybills")) {
			JsonObject w = e.getAsJsonObject();
			boolean hit = (type <= 0 && no.equalsIgnoreCase(str(w, "DeliverCode")))
					|| (type != 0 && no.equalsIgnoreCase(str(w, "FormCode")));
			if (hit && (merchant == 0 || merchant == w.get("MerchantId").getAsLong())) {
				out.add(w);
			}
		}
		if (out.isEmpty()) {
			return no.isEmpty() ? "单号为空" : "单号" + no + "不存在";
		}
		if (out.size() > 1) {
			return "单号" + no + "在多个商家下存在，请选择商家";
		}
		if (out.get(0).get("StationId").getAsLong() != req.num("StationId")) {
			return "单号" + no + "不属于本站";
		}
		return null;
	}

	/** The waybills of a station in a status. */
	static List<JsonObject> at(StubServer s, long stationId, String status) {
		List<JsonObject> ws = new ArrayList<JsonObject>();
		for (JsonObject w : s.where("Waybills", "StationId", stationId)) {
			if (status.equals(str(w, "Status"))) {
				ws.add(w);
			}
		}
		return ws;
	}

	/** How many waybills a delivery man has out. */
	static int carrying(StubServer s, long userId) {
		int n = 0;
		for (JsonObject w : s.where("Waybills", "DeliverManId", userId)) {
			n += "out".equals(str(w, "Status")) ? 1 : 0;
		}
		return n;
	}

	/** Rows DetailsDataStartIndex..DetailsDataEndIndex (from 1) as the details screens read them. */
	static JsonArray page(List<JsonObject> ws, StubServer.Request req, String status) {
		JsonArray details = new JsonArray();
		for (long i = Math.max(1, req.num("DetailsDataStartIndex")); i <= req.num("DetailsDataEndIndex") && i <= ws.size(); i++) {
			JsonObject w = ws.get((int) i - 1);
			details.add(StubServer.obj("MerchantId", w.get("MerchantId").getAsInt(), "MerchantName", str(w, "MerchantName"),
					"WaybillType", str(w, "WaybillType"), "DeliverCode", str(w, "DeliverCode"), "WaybillStatus", status,
					"ReceiveBy", str(w, "ReceiveName"), "GoodsNum", w.get("GoodsNum").getAsInt(), "FormCode", str(w, "FormCode")));
		}
		return details;
	}

	static String text(String v) {
		return v == null ? "" : v.trim();
	}
}
