package telvalor.blogto.models.transportmodels;

import telvalor.blogto.models.News;

/**
 * One page of News results.
 */
public class NewsListResponse extends ListResponse<News> {
}
