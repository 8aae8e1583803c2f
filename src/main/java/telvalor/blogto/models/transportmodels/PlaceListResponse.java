package telvalor.blogto.models.transportmodels;

import telvalor.blogto.models.Place;

/**
 * One page of Place results.
 */
public class PlaceListResponse extends ListResponse<Place> {
}
