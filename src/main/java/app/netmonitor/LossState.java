/*
 * A StateBase with nothing added, giving the LOSS entry its own type.
 */
package app.netmonitor;

public final class LossState extends StateBase
{
}
