/**
 * Stand-in for the order server (/order/verify): decrypts the posted purchase and answers, encrypted,
 * its state as Google Play's record (the billing stand-in's) holds it: 0 paid, 1 otherwise, with the
 * product id and the purchase's time.
 */
package standin;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.crypto.AesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class OrderService implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(AesCipher.decrypt(new String(StandInServer.body(exchange), StandardCharsets.UTF_8)));
            Purchase purchase = BillingClient.record.get(request.optString("purchaseToken"));
            boolean paid = purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            answer = new JSONObject().put("productId", purchase != null ? purchase.getSku() : request.optString("productId"))
                    .put("purchaseState", paid ? 0 : 1)
                    .put("purchaseTimeMillis", purchase != null ? purchase.getPurchaseTime() : 0)
                    .put("serverTimeMillis", System.currentTimeMillis());
            StandInServer.ok(exchange, AesCipher.encrypt(answer.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            StandInServer.error(exchange, 400, "bad request: " + e);
        }
    }
}
