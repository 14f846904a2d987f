package service;

/**
 * The Epson printers' service; nothing calls a member of it yet.
 */
public class ServiceEpson {

}
