/*
 * Part of the stand-in backend: the endpoints for waybill lookup, freight, pickup entry, fetch orders.
 */
package stubserver;

class LookupRoutes {

	static void register(StubServer s) {
	}
}
