/*
 * Runs JUnit checks against FlowApproveContentService's save, update, delete, list, paged query
 * and lookup by id. Each test builds its own service from the same user entity, which setUp fills
 * before every test. The assertions depend on what the backing store already holds: exactly two
 * records, a total of fifty, and a record with id "123". So results change with the data and with
 * which tests have already run.
 */
package com.taltatro.test.workflow;

import com.taltatro.common.objects.QueryParam;
import com.taltatro.common.objects.QueryResult;
import com.taltatro.common.objects.UserEntity;
import com.taltatro.server.workflow.objects.FlowApproveContent;
import com.taltatro.server.workflow.server.task.approve.FlowApproveContentService;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FlowApproveContentServiceTest
{
    /**
     * JUnit creates a new test instance for each test method, so this entity starts fresh every
     * time and setUp populates it before the test body runs.
     */
    private UserEntity userEntity=new UserEntity();
    /**
     * @throws java.lang.Exception
     */
    @BeforeClass
    public static void setUpBeforeClass() throws Exception
    {
    }

    /**
     * @throws java.lang.Exception
     */
    @AfterClass
    public static void tearDownAfterClass() throws Exception
    {
    }

    /**
     * @throws java.lang.Exception
     */
    @Before
    public void setUp() throws Exception
    {
        userEntity.setUserName("testuser");
        // The module is set to this test class's fully qualified name.
        userEntity.setModule(getClass().getName());
        userEntity.setIp("192.168.0.26");
    }

    /**
     * @throws java.lang.Exception
     */
    @After
    public void tearDown() throws Exception
    {
    }

    /**
     * Test method for {@link com.taltatro.server.workflow.server.task.approve.FlowApproveContentService#saveFlowApproveContent(com.taltatro.server.workflow.objects.FlowApproveContent)}.
     */
    @Test
    public void testSaveFlowApproveContent()
    {
        FlowApproveContent object;
        // The service receives the caller identity at construction, so every call below runs as
        // the user filled in by setUp.
        FlowApproveContentService service=new FlowApproveContentService(this.userEntity);
        object = new FlowApproveContent();
        // Every field gets a placeholder: empty strings for ids and text, sequence zero, and the
        // current time for both timestamps.
        object.setId("");
        object.setUserId("");
        object.setApproveContent("");
        object.setSeq((short) 0);
        object.setCreateTime(new Date());
        object.setCreateUser("");
        object.setCreateRole("");
        object.setCreateOrg("");
        object.setModifyTime(new Date());
        object.setModifyUser("");
        object.setModifyRole("");
        object.setModifyOrg("");
        object.setLicensors("");
        // The test passes only when the service reports the save as successful.
        boolean res=service.saveFlowApproveContent(object);
        Assert.assertEquals(true, res);
    }

    /**
     * Test method for {@link com.taltatro.server.workflow.server.task.approve.FlowApproveContentService#updateFlowApproveContent(com.taltatro.server.workflow.objects.FlowApproveContent)}.
     */
    @Test
    public void testUpdateFlowApproveContent()
    {
        FlowApproveContent object;
        FlowApproveContentService service=new FlowApproveContentService(this.userEntity);
        object = new FlowApproveContent();
        object.setId("");
        object.setUserId("");
        object.setApproveContent("");
        object.setSeq((short) 0);
        object.setCreateTime(new Date());
        object.setCreateUser("");
        object.setCreateRole("");
        object.setCreateOrg("");
        object.setModifyTime(new Date());
        object.setModifyUser("");
        object.setModifyRole("");
        object.setModifyOrg("");
        object.setLicensors("");
        // This uses the same placeholder record as the save test, and passes only when the update
        // reports true.
        boolean res=service.updateFlowApproveContent(object);
        Assert.assertEquals(true, res);
    }

    /**
     * Test method for {@link com.taltatro.server.workflow.server.task.approve.FlowApproveContentService#deleteFlowApproveContent(java.lang.String[])}.
     */
    @Test
    public void testDeleteFlowApproveContentStringArray()
    {
        FlowApproveContentService service=new FlowApproveContentService(this.userEntity);
        // Two ids are removed in one batch call, and the assertion requires a true result for the
        // whole batch.
        boolean res=service.deleteFlowApproveContent(new String[]{"123","456"});
        Assert.assertEquals(true,res);
    }

    /**
     * Test method for {@link com.taltatro.server.workflow.server.task.approve.FlowApproveContentService#getFlowApproveContents()}.
     */
    @Test
    public void testGetFlowApproveContents()
    {
        FlowApproveContentService service=new FlowApproveContentService(this.userEntity);
        List<FlowApproveContent> objects=service.getFlowApproveContents();
        int size=objects.size();
        for(FlowApproveContent object:objects)
        {
            System.out.println(object);
        }
        // Exactly two records must exist when this runs, so a preceding save or delete test can
        // change the outcome.
        Assert.assertEquals(2,size);
    }

    /**
     * Test method for {@link com.taltatro.server.workflow.server.task.approve.FlowApproveContentService#getFlowApproveContentByPageing(com.taltatro.common.objects.QueryParam)}.
     */
    @Test
    public void testGetFlowApproveContentByPageing()
    {
        FlowApproveContentService service=new FlowApproveContentService(this.userEntity);
        QueryParam queryParam=new QueryParam();
        // This requests the first page with room for fifty rows.
        queryParam.setPageIndex(1);
        queryParam.setPageSize(50);
        QueryResult<FlowApproveContent> res=service.getFlowApproveContentByPageing(queryParam);
        int size=res.getDatas().length;
        for(FlowApproveContent object:res.getDatas())
        {
            System.out.println(object);
        }
        // The assertion checks getTotal rather than the number of rows in getDatas, and requires
        // it to equal 50.
        int total=res.getTotal();
        Assert.assertEquals(50,total);
    }

    /**
     * Test method for {@link com.taltatro.server.workflow.server.task.approve.FlowApproveContentService#getFlowApproveContentById(java.lang.String)}.
     */
    @Test
    public void testGetFlowApproveContentById()
    {
        FlowApproveContentService service=new FlowApproveContentService(this.userEntity);
        FlowApproveContent object=service.getFlowApproveContentById("123");
        // This depends on a stored record with id "123". A null result would make getId throw
        // instead of failing the assertion.
        Assert.assertEquals("123", object.getId());
    }

}
