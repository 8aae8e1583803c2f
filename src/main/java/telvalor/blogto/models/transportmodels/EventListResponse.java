package telvalor.blogto.models.transportmodels;

import telvalor.blogto.models.Event;

/**
 * One page of Event results.
 */
public class EventListResponse extends ListResponse<Event> {
}
