package telvalor.blogto.models.transportmodels;

import telvalor.blogto.models.Bestofmention;

/**
 * One page of Bestofmention results.
 */
public class BestofmentionListResponse extends ListResponse<Bestofmention> {
}
