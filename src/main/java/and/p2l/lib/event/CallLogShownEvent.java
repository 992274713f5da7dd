package and.p2l.lib.event;

/** Posted when the home screen shows its call log page (HomeActivity.updateMenuState). */
public final class CallLogShownEvent {
}
