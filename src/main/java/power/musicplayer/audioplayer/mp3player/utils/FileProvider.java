package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Build;

public class FileProvider extends android.support.v4.content.FileProvider {

    @Override
    public void attachInfo(final Context context, final ProviderInfo info) {
        a.b.b_2.a(()-> {
            // The superclass attachInfo runs only on API 24 (N) and above; on older versions the
            // provider is never attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                FileProvider.super.attachInfo(context, info);
        })
                .b(a.b.i.a_2.b())
                .a(()->{}, e-> {
                    com.google2.a.a.a.a.a.a_2.a(e);
                });
    }
}
