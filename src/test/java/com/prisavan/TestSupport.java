package com.prisavan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prisavan.bean.Account;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.live.HttpUtil;
import backend.BackendServer;

/** Shared test helper: the backend stand-in, waiting on the paused main looper, logging in. */
public final class TestSupport {

    /** The AES key SplashActivity decrypts the stored password with. */
    public static final String PASSWORD_KEY = "PASSWORD_KEY_PLACEHOLDER";
    /** Stops a server started from another Robolectric sandbox class loader (shared JDK type). */
    private static final String STOPPER = "backend.server.stopper";

    private static BackendServer server;

    private TestSupport() {
    }

    /** Starts the stand-in on 8088 once per JVM (per class loader) and resets its data. */
    public static synchronized BackendServer backend() {
        if (server == null) {
            Object old = System.getProperties().get(STOPPER);
            if (old instanceof Runnable) {
                ((Runnable) old).run();
            }
            BackendServer s = new BackendServer(BackendServer.dataFile());
            // Another test JVM (a concurrent build) may hold the port: wait for it, up to 5 minutes.
            long end = System.currentTimeMillis() + 300_000;
            while (true) {
                try {
                    s.start();
                    break;
                } catch (java.net.BindException e) {
                    if (System.currentTimeMillis() > end) {
                        throw new IllegalStateException("port " + BackendServer.PORT + " stays in use", e);
                    }
                    sleepQuietly(500);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot start the backend stand-in on " + BackendServer.PORT, e);
                }
            }
            System.getProperties().put(STOPPER, (Runnable) s::stop);
            server = s;
        }
        server.reset();
        return server;
    }

    /** Idles the main looper and sleeps 10 ms in a loop until cond holds or 10 s pass. */
    public static boolean waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            sleepQuietly(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }

    /**
     * waitUntil(cond), and until the app holds no request in flight: every answer it asked for has
     * been handled (Volley drops a request from its queue after delivering the answer).
     */
    public static boolean waitAnswered(BooleanSupplier cond) {
        return waitUntil(() -> cond.getAsBoolean() && inFlight() == 0);
    }

    /** Requests in the app's Volley queue; the filter counts them and cancels none. */
    private static int inFlight() {
        int[] n = {0};
        HttpUtil.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(request -> {
            n[0]++;
            return false;
        });
        return n[0];
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Advances the paused main looper's clock, running what falls due. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens a session for the user in the stand-in and saves the logged-in Account as the app does. */
    public static Account loginAs(String user) {
        BackendServer b = server != null ? server : backend();
        String sid = b.newSession(user);
        JsonObject json = new JsonObject();
        for (com.google.gson.JsonElement e : b.data().getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (user.equals(u.get("username").getAsString())) {
                json.addProperty("uid", u.get("uid").getAsString());
                json.addProperty("username", user);
                json.addProperty("nickname", u.get("nickName").getAsString());
            }
        }
        json.addProperty("sessionid", sid);
        Account account = new Gson().fromJson(json, Account.class);
        Context ctx = RuntimeEnvironment.getApplication();
        App.saveAccount(ctx, account);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean("login_state", true)
                .putString("autologin", "1")
                .putString("account_user", user)
                .putString("sessionid", sid)
                .commit();
        return account;
    }

    /**
     * Stores a remembered password login (no session yet), as SplashActivity.autoLogin reads it:
     * login_state, account_user and account_pwd (AES/Base64 with the splash key).
     */
    public static void storeLogin(String user, String password) {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean("login_state", true)
                .putString("account_user", user)
                .putString("account_pwd", encrypt(password))
                .commit();
    }

    /** AES (the 24-byte splash key), Base64 text: what CryptoUtils.decrypt reads back. */
    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASSWORD_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
