// Stand-in for the Tapsell ad SDK: a cached record of an ad the client is showing or has shown.
package ir.tapsell.sdk.models.internalModels;

public class ClientDoneAndDoingRecordCache {
}
