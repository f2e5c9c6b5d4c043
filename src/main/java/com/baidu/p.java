/*
 * Runs once on its own thread: run() calls c_3.a() and then a(), which sends a request through r.a
 * for slot d and parses the w.d-decoded reply as JSON. The count "n" sets two flags on c.a() and
 * bounds the loop over the "ad" array. Each entry passes through w for its "w_picurl" and for
 * every k.a() name, then through Ad.a and c.a().a. A nonzero success count leads to o.access$3000
 * and c_3.a(a.b()), while errors reach c_3.a with a FailReason.
 */
package com.baidu;

import android.content.Context;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Fetches ads for a slot, caches their images and reports the outcome to the listener.
class p extends Thread {
    final o a;
    private s c_3;
    private Context b;
    private String d;
    /**
     * Counts the ads that a() stored; it starts at 0 and is never reset, and since a Thread starts
     * only once, a() runs once per instance.
     */
    private int e;

    public p(o loader, Context context, String adSpace, s listener) {
        this.a = loader;
        this.b = context;
        this.c_3 = listener;
        this.d = adSpace;
    }

    private void a() {
        try {
            String response = r.a(b, a.g,  d,c.a().b());
            JSONObject jsonObject = new JSONObject(w.d(b, response));
            int n = jsonObject.getInt("n");
            c.a().a(n == -1);
            c.a().b(n == 0);
            if (n > 0) {
                c.a().b(a.g);
            } else if (n <= 0) {
                c_3.a(null, FailReason.NO_AD);
            }
            JSONArray ads = jsonObject.getJSONArray("ad");

            // The loop is bounded by n, not ads.length(); an n larger than the array makes
            // getJSONObject throw, and that is caught per entry below.
            for (int i = 0; i < n; i++) {
                String logoName = "";
                try {
                    JSONObject adObject = ads.getJSONObject(i);
                    long updateTime = System.currentTimeMillis();
                    logoName = w.e(adObject.getString("w_picurl"));
                    if (!adObject.getString("w_picurl").trim().equals("")
                            && !w.c(false, b, logoName)) {
                        w.b(false, b, new URL(adObject.getString("w_picurl")),
                                logoName);
                    }
                    for (k imageKind : k.a()) {
                        if (c.a(c.a.get(imageKind)) == null
                                && !w.c(false, b,
                                c.a.get(imageKind))) {
                            w.b(false, b, new URL(String.format("%s/%s",
                                    c.a().g(), c.a.get(imageKind))), c.a.get(imageKind));
                        }
                    }
                    Ad.a(b, adObject, logoName);
                    c.a().a(a.g, updateTime, adObject);
                    e++;
                } catch (JSONException e) {
                    bk.a("updateCacheAds",e);
                    if (!logoName.equals(""))
                        w.b(false, b, logoName);
                } catch (Exception e) {
                    bk.a("updateCacheAds",e);
                }
            }
            if (e > 0) {
                bk.b("updateCacheAds", String.format("updated (%d/%d)", e,c.a().p()));
                o.access$3000(a, true);
                c_3.a(a.b());
            }

            c.a().d();
        } catch (Exception e) {
            bk.a("updateCacheAds",e);
            c_3.a(e, FailReason.OTHER_EXCEPTION);
        }
    }

    @Override
    public void run() {
        bk.b("AdRequestHandler.run", a.g.toString());
        try {
            c_3.a();
            a();
        } catch (Exception e) {
            bk.a(e);
        }
    }
}
