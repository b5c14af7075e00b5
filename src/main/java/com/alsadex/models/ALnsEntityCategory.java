/*
 * Holds one row of the entity–category link table as a plain bean: a Long id that may be null
 * before the row is stored, the entity id and the category id. An entity in several categories has
 * one such row per category.
 */
package com.alsadex.models;

/** greenDAO entity of table A_LNS_ENTITY_CATEGORY: links an entity to one of its categories. */
public class ALnsEntityCategory {

    private Long id;
    private String idEntity;
    private String idCategory;

    public ALnsEntityCategory() {
    }

    public ALnsEntityCategory(Long id, String idEntity, String idCategory) {
        this.id = id;
        this.idEntity = idEntity;
        this.idCategory = idCategory;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdEntity() {
        return idEntity;
    }

    public void setIdEntity(String idEntity) {
        this.idEntity = idEntity;
    }

    public String getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(String idCategory) {
        this.idCategory = idCategory;
    }
}
