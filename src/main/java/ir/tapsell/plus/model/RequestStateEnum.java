/*
 * Stages of a zone's request, held in WaterfallState.state.
 */
package ir.tapsell.plus.model;

public enum RequestStateEnum {
    SEND_REQUEST, IN_REQUEST, IS_READY, DELIVERED, FINISHED
}
