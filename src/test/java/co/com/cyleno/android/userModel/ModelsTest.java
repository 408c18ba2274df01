package co.com.cyleno.android.userModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.com.cyleno.android.userTask.TaskTabs;
import co.com.cyleno.android.userTask.TaskTestBase;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest extends TaskTestBase {

	@Test
	public void startingAProcessOpensTheFormOfItsFirstTask() throws Exception {
		TaskTabs tabs = startProcess(1);
		Bundle extras = tabs.getIntent().getExtras();
		assertEquals(301, extras.getLong("taskId"));
		assertEquals(0, extras.getLong("taskFormId"));
		assertFalse(Arrays.asList(4001L, 4002L, 4003L, 4004L).contains(extras.getLong("tokenId")));
		LinearLayout form = (LinearLayout) tabs.findViewById(R.id.LinearLayoutContentTaskForm);
		assertEquals("Solicitud", ((TextView) form.getChildAt(0)).getText().toString());
		assertEquals("Documento del solicitante", ((TextView) tabs.findViewById(2000001)).getText().toString());
	}
}
