/*
 * Numeric codes for trace events, grouped as 0–1 for START and END, 2–9 for HO kinds, 50 for
 * BAD_QUAL and 100–105 for failures. fromCode maps an int back by scanning values() in order and
 * returns null for an unknown code such as 42.
 */
package app.valbelor;

// Trace event codes
public enum TraceEvent {
  START       (0),
  END         (1),

  HO_OUT         (2),
  HO_IN          (3),
  
  HO_IRAT_OUT        (4),
  HO_IRAT_IN         (5),
  HO_IRAT_PINGPONG   (6),

  HO_SRVCC_OUT       (7),
  HO_SRVCC_IN        (8),

  HO_HIGH_RATE       (9),
  
  BAD_QUAL      (50),

  FAILURE_ABNORMALLY_SHORT    (100),
  FAILURE_DROP                (101),
  FAILURE_DROP_HO             (102),
  FAILURE_DROP_HO_IRAT        (103),
  FAILURE_DROP_HO_SRVCC       (104),
  FAILURE_DROP_HO_SRVCC_RADIO (105);

  public final int code;

  TraceEvent(int code) {
    this.code = code;
  }

  public static TraceEvent fromCode(int code) {
    for (TraceEvent v : values()) {
      if (v.code == code)
        return v;
    }
    return null;
  }
}
