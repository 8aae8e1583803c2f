package telvalor.blogto.models.transportmodels;

import telvalor.blogto.models.NewsCategory;

/**
 * One page of NewsCategory results.
 */
public class NewsCategoryListResponse extends ListResponse<NewsCategory> {
}
