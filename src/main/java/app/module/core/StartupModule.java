package app.module.core;

/** The app's module handed to the start-up SDK by HelloActivity; the app configures nothing in it. */
public class StartupModule {
}
