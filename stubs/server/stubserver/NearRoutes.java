/*
 * Part of the stand-in backend: the endpoints for nearby orders, receiver phones, sensitive order info.
 */
package stubserver;

class NearRoutes {

	static void register(StubServer s) {
	}
}
