/*
 * Subclasses the support FileProvider so that its attachInfo setup runs on an RxJava IO thread,
 * and only on Android N (API 24) or later. attachInfo itself returns at once, and any exception
 * raised there is printed.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Build;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class FileProvider extends android.support.v4.content.FileProvider {

    @Override
    public void attachInfo(final Context context, final ProviderInfo info) {
        Completable.fromAction(()-> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                FileProvider.super.attachInfo(context, info);
        })
                .subscribeOn(Schedulers.io())
                .subscribe(()->{}, e-> {
                    e.printStackTrace();
                });
    }
}
