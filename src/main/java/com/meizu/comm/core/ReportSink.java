package com.meizu.comm.core;

public interface ReportSink {

    void start(String id);

    void stop(String id);

    void cancel(String id);

    void report(String name);

    void report(String name, int category);

    void report(String name, int category, String message);

    void report(long timestamp);
}
