/*
 * Part of the stand-in backend: the endpoints for truck loading and unloading, computed from the
 * seed lists Batches (Status waiting | loaded | unloaded), Trucks and Users (the employees).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class TruckRoutes {

	static void register(StubServer s) {
		// 装车扫描批次：未装车的批次答 AO_001 与其单数、件数、目的地、承运商
		s.route("tms/loading/getloadinginfo", req -> {
			JsonObject b = s.find("Batches", "BatchNo", req.str("BatchNo"));
			if (b == null) {
				return StubServer.fail("AO_002", "批次号不存在");
			}
			if (!"waiting".equals(b.get("Status").getAsString())) {
				return StubServer.fail("AO_003", "该批次已装车");
			}
			JsonArray carriers = b.getAsJsonArray("Carriers");
			// 已有承运商时，新批次须属于同一承运商
			if (req.json.has("IsHaveCarrier") && req.json.get("IsHaveCarrier").getAsBoolean() && req.num("CarrierId") > 0
					&& !hasCarrier(carriers, req.num("CarrierId"))) {
				return StubServer.fail("AO_006", "该批次不属于承运商" + req.str("CarrierName"));
			}
			return StubServer.ok("AO_001", StubServer.obj("BatchNo", b.get("BatchNo"), "OrderCount", b.get("OrderCount"),
					"PackageCount", b.get("PackageCount"), "DestinationId", b.get("DestinationId"),
					"DestinationName", b.get("DestinationName"), "IsHaveCarrier", carriers.size() > 0, "CarrierInfos", carriers));
		});
		s.route("tms/truck/gettruckinfo", req -> {
			JsonObject t = own(s, "Trucks", "TruckId", req.str("TruckId"), req.str("DistributionCode"));
			if (t == null) {
				return StubServer.fail("AP_002", "车辆不存在");
			}
			return StubServer.ok("AP_001", StubServer.obj("TruckInfo", StubServer.obj("TruckId", t.get("TruckId"), "TruckNo", t.get("TruckNo"))));
		});
		s.route("employee/getemployeeinfobyusercode", req -> {
			JsonObject u = own(s, "Users", "UserCode", req.str("UserCode"), req.str("DistributionCode"));
			if (u == null) {
				return StubServer.fail("AA_003", "员工不存在");
			}
			return StubServer.ok("AA_002", StubServer.obj("UserInfo", StubServer.obj("UserId", u.get("UserId"), "UserName", u.get("UserName"))));
		});
		// 提交装车：车辆、司机存在且批次都未装车时，批次标为装在该车上
		s.route("tms/loading/doloading", req -> {
			if (own(s, "Trucks", "TruckId", req.str("TruckId"), req.str("DistributionCode")) == null) {
				return StubServer.fail("AO_005", "车辆不存在");
			}
			if (s.find("Users", "UserId", req.num("DriverUserId")) == null) {
				return StubServer.fail("AO_005", "司机不存在");
			}
			JsonArray nos = req.json.getAsJsonArray("BatchNos");
			for (JsonElement no : nos) {
				JsonObject b = s.find("Batches", "BatchNo", no.getAsString());
				if (b == null || !"waiting".equals(b.get("Status").getAsString())) {
					return StubServer.fail("AO_005", "批次" + no.getAsString() + "不能装车");
				}
			}
			for (JsonElement no : nos) {
				JsonObject b = s.find("Batches", "BatchNo", no.getAsString());
				b.addProperty("Status", "loaded");
				b.addProperty("TruckId", req.str("TruckId"));
				b.addProperty("DriverUserId", req.num("DriverUserId"));
			}
			return StubServer.ok("AO_004", null);
		});
		// 卸车：已装车的批次在本站卸下
		s.route("tms/unloading/dounloading", req -> {
			JsonObject b = s.find("Batches", "BatchNo", req.str("BatchNo"));
			if (b == null || !"loaded".equals(b.get("Status").getAsString())) {
				return StubServer.fail("AL_002", "该批次未装车");
			}
			b.addProperty("Status", "unloaded");
			b.addProperty("UnloadStationId", req.num("StationId"));
			return StubServer.ok("AL_001", null);
		});
	}

	private static boolean hasCarrier(JsonArray carriers, long id) {
		for (JsonElement c : carriers) {
			if (c.getAsJsonObject().get("CarrierId").getAsLong() == id) {
				return true;
			}
		}
		return false;
	}

	/** The row with the key's value in the requester's distribution. */
	private static JsonObject own(StubServer s, String list, String key, String value, String distribution) {
		for (JsonObject row : s.where(list, key, value)) {
			if (row.get("DistributionCode").getAsString().equalsIgnoreCase(String.valueOf(distribution))) {
				return row;
			}
		}
		return null;
	}
}
