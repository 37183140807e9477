/*
 * Part of the stand-in backend: the endpoints for photo upload, location collection.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

class DeviceRoutes {

	// 照片上传表单里的文本字段，其余的部分都是照片文件
	private static final List<String> FIELDS = Arrays.asList("WaybillNo", "CreateBy", "StationId", "SignPicLongitude", "SignPicLatitude");

	static void register(final StubServer s) {
		// 签收照片：一单的照片在一次上传里收下；此前已收过照片的运单再传的文件退回"此单已上传"，不是JPEG的退回
		s.route("uploadfile/Sign/UploadPics", req -> {
			String waybillNo = req.part("WaybillNo");
			boolean uploaded = s.find("Photos", "WaybillNo", waybillNo) != null;
			JsonArray refused = new JsonArray();
			int files = 0;
			for (Map.Entry<String, byte[]> e : req.parts.entrySet()) {
				if (FIELDS.contains(e.getKey())) {
					continue;
				}
				files++;
				byte[] b = e.getValue();
				String message = uploaded ? "此单已上传" : b.length < 2 || b[0] != (byte) 0xFF || b[1] != (byte) 0xD8 ? "照片格式不正确" : null;
				if (message != null) {
					refused.add(StubServer.obj("Property", e.getKey(), "Message", message));
				} else {
					s.list("Photos").add(StubServer.obj("WaybillNo", waybillNo, "Key", e.getKey(), "CreateBy", req.part("CreateBy"),
							"StationId", req.part("StationId"), "Longitude", req.part("SignPicLongitude"),
							"Latitude", req.part("SignPicLatitude"), "Data", Base64.getEncoder().encodeToString(b)));
				}
			}
			if (files == 0) {
				return StubServer.fail("AW_006", "没有照片");
			}
			return refused.size() == 0 ? StubServer.ok("AW_008", null) : StubServer.ok("AW_007", StubServer.obj("Datas", refused));
		});
		// 采集的坐标：收下合格的（同一Guid只收一次），不在国内经纬度范围的标为校验不通过
		s.route("Other/Common/UploadCoordinate", req -> {
			JsonArray failures = new JsonArray();
			for (JsonElement e : req.json.getAsJsonArray("Coordinates")) {
				JsonObject c = e.getAsJsonObject();
				String guid = c.get("Guid").getAsString();
				double lng = number(c, "BaiduLng");
				double lat = number(c, "BaiduLat");
				if (!(lng >= 73 && lng <= 136 && lat >= 3 && lat <= 54)) {
					failures.add(StubServer.obj("FailedCheck", true, "Guid", guid, "MessageDetial", "坐标不在范围内"));
				} else if (s.find("Coordinates", "Guid", guid) == null) {
					c.addProperty("UserId", req.num("UserId"));
					s.list("Coordinates").add(c);
				}
			}
			return StubServer.ok("AX_001", StubServer.obj("FailureUploadBaidus", failures));
		});
	}

	private static double number(JsonObject o, String key) {
		try {
			return Double.parseDouble(o.get(key).getAsString());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}
}
