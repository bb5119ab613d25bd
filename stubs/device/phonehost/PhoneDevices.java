package phonehost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallera.isportslibs.SampleGattAttributes;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stands in for the phone's own devices that the app talks to, which Robolectric only shadows: Bluetooth LE (present,
 * on, its permissions granted) with wristbands in range, the telephony's incoming calls and texts, and the WebView's
 * page loads. A band answers the app's LE scan, offers the UART service of SampleGattAttributes when the app connects,
 * prints each write of the app (band got: …) and sends the frames typed for it. A page that a WebView loads finishes
 * loading, and a link on the showing page can be followed. PhoneSession drives it from typed commands.
 */
final class PhoneDevices {

    private final Application app;
    private final BluetoothAdapter adapter;
    /** The bands in range, by address. */
    private final Set<String> bands = new LinkedHashSet<String>();
    /** The LE scans under way, with the bands that have answered each. */
    private final Map<BluetoothAdapter.LeScanCallback, Set<String>> scans =
            new HashMap<BluetoothAdapter.LeScanCallback, Set<String>>();
    /** Each link the app opened to a band, with the app's own callback and whether it is up. */
    private final Map<BluetoothGatt, BluetoothGattCallback> links = new LinkedHashMap<BluetoothGatt, BluetoothGattCallback>();
    private final Set<BluetoothGatt> up = new HashSet<BluetoothGatt>();
    /** Per WebView: the load last seen (a new load, even of the same address, is a new string) and the page showing. */
    private final Map<WebView, String> loads = new WeakHashMap<WebView, String>();
    private static final Map<WebView, String> PAGES = new WeakHashMap<WebView, String>();

    PhoneDevices(Application app) {
        this.app = app;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    // ---- the wristband

    /** A band comes in range; returns a note when the address is no Bluetooth address. */
    String band(String address) {
        final String mac = address.toUpperCase();
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            return "not a Bluetooth address: " + address + " (e.g. AA:BB:CC:DD:EE:FF)";
        }
        bands.add(mac);
        shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor(
                new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                    @Override
                    public void onNewGattConnection(BluetoothGatt gatt) {
                        offer(mac, gatt);
                    }
                });
        return null;
    }

    /** The app opened a link to a band: the band offers its UART service and connects a moment later. */
    private void offer(final String mac, final BluetoothGatt gatt) {
        BluetoothGattService uart = new BluetoothGattService(SampleGattAttributes.UART_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(SampleGattAttributes.UART_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(SampleGattAttributes.UART_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(uart);
        links.put(gatt, shadowOf(gatt).getGattCallback());
        shadowOf(gatt).setGattCallback(new Band(gatt, links.get(gatt)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!shadowOf(gatt).isClosed()) {
                    shadowOf(gatt).notifyConnection(mac);
                }
            }
        });
    }

    /** The band's end of a link: it prints what the app writes and passes every event on to the app's callback. */
    private final class Band extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;

        Band(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                up.add(gatt);
            } else {
                up.remove(gatt);
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            System.out.println("band got: " + hex(characteristic.getValue()));
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }
    }

    /** The connected band sends one frame (its notify characteristic changes). */
    String send(byte[] frame) {
        for (Map.Entry<BluetoothGatt, BluetoothGattCallback> link : links.entrySet()) {
            BluetoothGatt gatt = link.getKey();
            BluetoothGattService uart = gatt.getService(SampleGattAttributes.UART_SERVICE);
            if (up.contains(gatt) && !shadowOf(gatt).isClosed() && uart != null) {
                BluetoothGattCharacteristic characteristic = uart.getCharacteristic(SampleGattAttributes.UART_NOTIFY);
                characteristic.setValue(frame);
                link.getValue().onCharacteristicChanged(gatt, characteristic);
                return null;
            }
        }
        return "no band is connected";
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes == null ? new byte[0] : bytes) {
            out.append(out.length() > 0 ? " " : "").append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }

    /** Bytes typed as hex, one byte a word ("0a 06 01") or run together ("0a0601"); null when they are not hex. */
    static byte[] bytes(List<String> words) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String word : words) {
            String w = word.length() <= 2 ? word : word.length() % 2 == 0 ? word : null;
            if (w == null || !w.matches("[0-9a-fA-F]+")) {
                return null;
            }
            for (int i = 0; i < w.length(); i += 2) {
                out.write(Integer.parseInt(w.substring(i, Math.min(i + 2, w.length())), 16));
            }
        }
        return out.toByteArray();
    }

    // ---- calls and texts

    /** A call rings and ends unanswered: each open screen's telephony tells the app's listeners. */
    void call(List<Activity> screens, String number) {
        Set<TelephonyManager> phones = Collections.newSetFromMap(new IdentityHashMap<TelephonyManager, Boolean>());
        phones.add((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        for (Activity screen : screens) {
            phones.add((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE));
        }
        for (TelephonyManager phone : phones) {
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        }
        for (TelephonyManager phone : phones) {
            // The call goes from ringing straight back to idle. Unlike a real call, it is never
            // answered, so no off-hook state is ever reported.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        }
    }

    /** A text arrives: the SMS_RECEIVED broadcast with the message as a GSM deliver PDU in its pdus. */
    void sms(String number, String text) {
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu(number, text)}).putExtra("format", "3gpp"));
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) with no service centre, the sender's number and the text in UCS-2. */
    private static byte[] pdu(String number, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no service centre address
        out.write(0x04); // SMS-DELIVER, no more messages to send
        String digits = number.replaceAll("[^0-9]", "");
        out.write(digits.length());
        out.write(number.startsWith("+") ? 0x91 : 0x81);
        semiOctets(digits, out);
        out.write(0x00); // protocol
        out.write(0x08); // UCS-2
        Calendar now = Calendar.getInstance();
        // The trailing 00 fills the time zone field, so the stamp always reads as GMT, whereas a
        // real service centre writes its own offset there.
        semiOctets(String.format("%02d%02d%02d%02d%02d%02d00", now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND)), out);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static void semiOctets(String digits, ByteArrayOutputStream out) {
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xf;
            out.write(high << 4 | low);
        }
    }

    // ---- web pages

    /** The address of the page a WebView shows, once it has loaded. */
    static String page(WebView web) {
        return PAGES.get(web);
    }

    /** The WebViews showing in these windows, top window first. */
    static List<WebView> webViews(List<View> windows) {
        List<WebView> found = new ArrayList<WebView>();
        for (int i = windows.size() - 1; i >= 0; i--) {
            webViews(windows.get(i), found);
        }
        return found;
    }

    private static void webViews(View view, List<WebView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                webViews(group.getChildAt(i), found);
            }
        }
    }

    /** Lets the phone's devices act: bands answer the scans under way, and pages that were loaded finish loading. */
    void step(List<View> windows) {
        Set<BluetoothAdapter.LeScanCallback> running = shadowOf(adapter).getLeScanCallbacks();
        scans.keySet().retainAll(running);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(running)) {
            if (!scans.containsKey(scan)) {
                scans.put(scan, new HashSet<String>());
            }
            for (String mac : bands) {
                if (scans.get(scan).add(mac)) {
                    // Each band answers a scan only once, at a fixed -60 dBm and with an empty
                    // scan record. A real band keeps advertising, and its scan record carries
                    // data.
                    scan.onLeScan(adapter.getRemoteDevice(mac), -60, new byte[0]);
                }
            }
        }
        for (WebView web : webViews(windows)) {
            fill(web);
            String load = shadowOf(web).getLastLoadedUrl();
            String url = null;
            if (load != null && load != loads.get(web) && !load.startsWith("javascript:")) {
                loads.put(web, load);
                shadowOf(web).pushEntryToHistory(load);
                url = load;
            } else if (web.getUrl() != null && !web.getUrl().equals(PAGES.get(web)) && !web.getUrl().startsWith("javascript:")) {
                url = web.getUrl(); // the page went back in its history
            }
            if (url != null) {
                PAGES.put(web, url);
                WebViewClient client = shadowOf(web).getWebViewClient();
                WebChromeClient chrome = shadowOf(web).getWebChromeClient();
                if (client != null) {
                    // A load here always succeeds at once: it starts, reaches 100 percent and
                    // finishes in a row. A real WebView also reports partial progress, resources
                    // and errors.
                    client.onPageStarted(web, url, null);
                }
                if (chrome != null) {
                    chrome.onProgressChanged(web, 100);
                }
                if (client != null) {
                    client.onPageFinished(web, url);
                }
            }
        }
    }

    /** A WebView takes the room its layout gives it, as on a phone (Robolectric's page engine leaves it 0 by 0). */
    private static void fill(WebView web) {
        if (web.getWidth() > 0 || !(web.getParent() instanceof View)) {
            return;
        }
        View parent = (View) web.getParent();
        ViewGroup.LayoutParams params = web.getLayoutParams();
        int width = params != null && params.width > 0 ? params.width
                : parent.getWidth() - parent.getPaddingRight() - web.getLeft();
        int height = params != null && params.height > 0 ? params.height
                : parent.getHeight() - parent.getPaddingBottom() - web.getTop();
        if (width > 0 && height > 0) {
            // WebView.setFrame leaves the frame to the page engine, so the frame is set as View.setFrame would
            ReflectionHelpers.setField(View.class, web, "mRight", web.getLeft() + width);
            ReflectionHelpers.setField(View.class, web, "mBottom", web.getTop() + height);
        }
    }

    /** The showing page follows a link, as a tap on it does: the page's client may take it, else the page loads it. */
    String link(List<View> windows, String address) {
        List<WebView> webs = webViews(windows);
        if (webs.isEmpty()) {
            return "no page is showing";
        }
        WebView web = webs.get(0);
        final String url;
        try {
            // a link without a scheme is relative to the page, as an href is
            url = page(web) == null || address.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? address
                    : new URI(page(web)).resolve(address).toString();
        } catch (URISyntaxException e) {
            return "the page's address " + page(web) + " takes no links";
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceRequest request = new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        if (client == null || !client.shouldOverrideUrlLoading(web, request)) {
            web.loadUrl(url);
        }
        return null;
    }
}
