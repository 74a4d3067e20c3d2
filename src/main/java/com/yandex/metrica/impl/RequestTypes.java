/*
 * Supplies the one shared factory for requests of type report.
 */
package com.yandex.metrica.impl;

class RequestTypes {
    private static final Request.RequestFactory REPORT_FACTORY = component -> new Request(component, "report");

    static Request.RequestFactory getReportFactory() {
        return REPORT_FACTORY;
    }
}
