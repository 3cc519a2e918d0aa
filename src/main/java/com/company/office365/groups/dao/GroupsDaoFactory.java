/*
 * Hands out the DAOs for groups and their contents. Each getter passes its implementation class to
 * the inherited getInstance and returns the result as the matching interface. The conversation,
 * post and post attachment getters are deprecated, while the group, plan, task and bucket ones are
 * not. The factory holds no fields of its own.
 */
package com.company.office365.groups.dao;

import com.company.office365.groups.dao.impl.BucketDaoImpl;
import com.company.office365.groups.dao.impl.ConversationDaoImp;
import com.company.office365.groups.dao.impl.GroupDaoImp;
import com.company.office365.groups.dao.impl.PlanDaoImpl;
import com.company.office365.groups.dao.impl.PostAttachmentDaoImpl;
import com.company.office365.groups.dao.impl.PostDaoImpl;
import com.company.office365.groups.dao.impl.TaskDaoImpl;
import com.company.office365.onedrive.dao.OneDriveDaoFactory;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new factory for every injection or lookup instead of
 * sharing one instance.
 */
@Component
@Scope("prototype")
public class GroupsDaoFactory extends OneDriveDaoFactory {

    public GroupDao getGroupDao() {
        return getInstance(GroupDaoImp.class);
    }

    @Deprecated
    public ConversationDao getConversationDao() {
        return getInstance(ConversationDaoImp.class);
    }

    @Deprecated
    public PostDao getPostDao() {
        return getInstance(PostDaoImpl.class);
    }

    @Deprecated
    public PostAttachmentDao getPostAttachmentDao() {
        return getInstance(PostAttachmentDaoImpl.class);
    }

    public PlanDao getPlanDao() {
        return getInstance(PlanDaoImpl.class);
    }

    public TaskDao getTaskDao() {
        return getInstance(TaskDaoImpl.class);
    }

    public BucketDao getBucketDao() {
        return getInstance(BucketDaoImpl.class);
    }

}
