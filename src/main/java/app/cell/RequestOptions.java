package app.cell;

/** The options a report request is made with. */
public class RequestOptions {
}
