package com.apps.station.crypto.cryptohalving.dto;

/**
 * The block API's answer, mapped by Gson: {"data": {"height": ..., "blockTime": ...}}.
 */
public class BlockBitApsResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int height;
        /**
         * Epoch seconds.
         */
        private long blockTime;

        public int getHeight() {
            return height;
        }

        public long getBlockTime() {
            return blockTime;
        }
    }
}
