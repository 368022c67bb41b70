package app.netmonitor;

/** Counts the samples of each traffic burst (DATA_DLV and DATA_ULV). */
public final class SpeedCounter extends CodecBase
{
}
