package app.netmonitor;

/** Whether VoLTE is available, written as VOLTE_AVA. */
public final class VolteCounter extends FlagCounter
{
}
