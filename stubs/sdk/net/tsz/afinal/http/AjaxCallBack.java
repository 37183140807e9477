// Stand-in for the afinal library: base of HTTP callbacks, both results ignored unless overridden.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
