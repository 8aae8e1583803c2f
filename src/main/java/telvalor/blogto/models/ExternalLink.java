package telvalor.blogto.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What a site link points to: the id of the object and its kind ("listing", "best_of", "article"
 * or "event").
 */
public class ExternalLink {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("article_type")
    private String articleType;

    public ExternalLink(Integer id, String articleType) {
        this.id = id;
        this.articleType = articleType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }
}
