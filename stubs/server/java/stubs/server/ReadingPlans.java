package stubs.server;

/**
 * Stand-in (issue 14), part of {@link LocalServer}: the reading-plan web API,
 * www.readerapp.example/api/daily_reading_v2.php. type=template_details&template_id=N answers
 * data/readingplans/template_N.json; other types and unknown templates answer 404.
 */
final class ReadingPlans {
    private ReadingPlans() { }

    static void routes() {
        LocalServer.route("www.readerapp.example/api/daily_reading_v2.php", call -> {
            String id = call.param("template_id");
            return "template_details".equals(call.param("type")) && id != null && id.matches("\\d+")
                    ? LocalServer.file("application/json", LocalServer.data("readingplans/template_" + id + ".json"))
                    : new okhttp3.mockwebserver.MockResponse().setResponseCode(404);
        });
    }
}
