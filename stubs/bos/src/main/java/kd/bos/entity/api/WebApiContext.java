package kd.bos.entity.api;

/**
 * Host stand-in: the context of one web-API request.
 */
public class WebApiContext {
}
