package com.dranolor.smas.utils;

public class Constants {

    /**
     * Capacity of the bounded queues between the readers, the processing loop and the pushes.
     */
    public static final int QUEUE_CAPACITY = 10000;
}
