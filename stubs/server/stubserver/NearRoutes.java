/*
 * Part of the stand-in backend: the endpoints for nearby orders, receiver phones, sensitive order info.
 */
package stubserver;

import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melraren.runningfish.utils.DES3Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class NearRoutes {

	static void register(final StubServer s) {
		// 附近待配送：本派送员派送中的运单，按到所给位置的距离（米）由近到远，GetStartIndex..GetEndIndex（从 1 起）
		s.route("dms/shake/getnearbywaitbackstationdata", req -> {
			final double lat = Double.parseDouble(req.str("Latitude"));
			final double lng = Double.parseDouble(req.str("Longitude"));
			List<JsonObject> ws = new ArrayList<JsonObject>();
			for (JsonObject w : s.where("Waybills", "DeliverManId", req.num("UserId"))) {
				if ("out".equals(str(w, "Status"))) {
					ws.add(w);
				}
			}
			if (ws.isEmpty()) {
				return StubServer.fail("AK_002", "附近没有待配送的订单");
			}
			Collections.sort(ws, (a, b) -> Double.compare(metres(lat, lng, a), metres(lat, lng, b)));
			JsonArray details = new JsonArray();
			for (long i = Math.max(1, req.num("GetStartIndex")); i <= req.num("GetEndIndex") && i <= ws.size(); i++) {
				JsonObject w = ws.get((int) i - 1);
				details.add(StubServer.obj("DeliverCode", str(w, "DeliverCode"), "MerchantName", str(w, "MerchantName"),
						"GoodsNum", w.get("GoodsNum").getAsInt(), "WaybillType", str(w, "WaybillType"),
						"ReceiveBy", str(w, "ReceiveName"), "ReceiveAddress", str(w, "ReceiveAddress"),
						"Latitude", w.get("Lat").getAsDouble(), "Longitude", w.get("Lng").getAsDouble(),
						"Distance", (double) Math.round(metres(lat, lng, w))));
			}
			return StubServer.ok("AK_001", StubServer.obj("Details", details));
		});
		// 收货人手机：单号与号码都以 DES3 加密传输
		s.route("dms/shake/GetReceiveMoblieByDeliverCode", req -> {
			JsonObject w = s.find("Waybills", "DeliverCode", DES3Utils.decryptMode(req.str("DeliverCodeKey")));
			if (w == null) {
				return StubServer.fail("AK_004", "没有该运单");
			}
			return StubServer.ok("AK_003", StubServer.obj("ReceiveMoblie", DES3Utils.encryptMode(str(w, "ReceivePhone"))));
		});
		// 查单打电话：运单号（类型 3）或商家运单号/订单号（FormCode），单号 DES3 加密
		s.route("sensitive/info/getsensitiveinfobydelivercode", req -> {
			String code = DES3Utils.decryptMode(req.str("DeliverCodeKey"));
			JsonObject w = s.find("Waybills", req.num("DeliverCodeType") == 3 ? "DeliverCode" : "FormCode", code);
			if (w == null) {
				return StubServer.fail("AV_002", "没有查到该单号");
			}
			return StubServer.ok("AV_001", StubServer.obj("DeliverCode", str(w, "DeliverCode"),
					"MerchantName", str(w, "MerchantName"), "GoodsNum", str(w, "GoodsNum"),
					"WaybillType", str(w, "WaybillType"), "ReceiveBy", str(w, "ReceiveName"),
					"ReceiveTel", w.has("ReceiveTel") ? str(w, "ReceiveTel") : "",
					"ReceiveAddress", str(w, "ReceiveAddress"), "ReceiveMoblie", str(w, "ReceivePhone")));
		});
	}

	/** Great-circle (haversine) distance in metres from the point to the waybill's Lat/Lng. */
	static double metres(double lat, double lng, JsonObject w) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(w.get("Lat").getAsDouble());
		double dp = p2 - p1, dl = Math.toRadians(w.get("Lng").getAsDouble() - lng);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
