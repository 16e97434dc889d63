package app.cell;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.text.TextUtils;

public final class ApsServiceCore {
    public Context context = null;
    public ServiceState state = null;
    public Messenger messenger = null;

    public ApsServiceCore(Context context) {
        this.context = context.getApplicationContext();
        state = new ServiceState(this.context);
    }

    public final void onCreate() {
        try {
            ServiceState.init();
            state.params = ConfigStore.loadParams();
            state.retry = ConfigStore.loadRetry();
            state.start();
        } catch (Throwable e) {
            ErrorReporter.report(e,"ApsServiceCore","onCreate");
        }
    }

    public final IBinder onBind(Intent intent) {
        ServiceState serviceState = this.state;
        String mn = intent.getStringExtra("a");
        if (!TextUtils.isEmpty(mn))
            StateUtil.applyValue(serviceState.method, mn);

        serviceState.session = intent.getStringExtra("b");
        SessionUtil.setSession(serviceState.session);
        mn = intent.getStringExtra("d");
        if (!TextUtils.isEmpty(mn))
            UrlUtil.setUrl(mn);

        serviceState = state;
        boolean flag = "true".equals(intent.getStringExtra("as"));
        if (flag) {
            Handler handler = serviceState.handler;
            if (handler != null)
                handler.sendEmptyMessageDelayed(9, 100);
        }
        messenger = new Messenger(state.handler);
        return messenger.getBinder();
    }

    public final void onDestroy() {
        try {
            if (state != null) {
                state.handler.sendEmptyMessage(11);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e,"ApsServiceCore","onDestroy");
        }
    }
}
