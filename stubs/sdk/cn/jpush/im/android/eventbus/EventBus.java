// Stand-in for the JMessage IM SDK's event bus: hands everything on to greenrobot EventBus 2.4.0
// (onEvent*/onEventMainThread methods found by name; posts from other threads reach
// onEventMainThread on the main looper).
package cn.jpush.im.android.eventbus;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final de.greenrobot.event.EventBus bus = new de.greenrobot.event.EventBus();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** A subscriber without any public onEvent* method is left unregistered instead of failing. */
    public void register(Object subscriber) {
        try {
            if (!bus.isRegistered(subscriber)) {
                bus.register(subscriber);
            }
        } catch (de.greenrobot.event.EventBusException e) {
            if (!String.valueOf(e.getMessage()).contains("no public methods")) {
                throw e;
            }
        }
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return bus.isRegistered(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
