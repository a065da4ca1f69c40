// Stand-in for the Xiaomi MiPush SDK's MiPushClient: registration issues this install's id (random,
// made once and kept in SharedPreferences) and broadcasts it as "xiaomi_get_token_tag" with extra
// "token", as the app's MiPush receiver callback would.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
        String regId = sp.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            sp.edit().putString("regId", regId).apply();
        }
        Intent intent = new Intent("xiaomi_get_token_tag");
        intent.setPackage(context.getPackageName());
        intent.putExtra("token", regId);
        context.sendBroadcast(intent);
    }
}
