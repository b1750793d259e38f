/*
 * Builds an About screen: a header with the app icon, name and version sits above a scrolling list
 * of titled sections. buildSections turns string resources into seven CollapsibleSection entries.
 * CollapsableLazyColumn keeps one collapsed flag per section and emits a ListItemHeader item for
 * each, plus one ListItemBody item per row while that section is open. Header clicks are routed by
 * position: the first four sections open and close, and the last three have no rows and start an
 * action instead. The click handling therefore depends on the order of the list that buildSections
 * returns.
 */
package app.ui

import android.view.Gravity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.RingtoneLibrary
import app.theme.AppColors
import com.cyravel.mostPopularRingtonesFree.R

@Composable
fun AboutAppContent() {
    Column {
        Header()
        // The weight gives the section list all the height left below the header, so the
        // LazyColumn scrolls inside that space instead of growing the Column.
        DrawerBody(
            modifier = Modifier
                .weight(1f)
                .background(MaterialTheme.colorScheme.surface)
        )
    }
}


@Composable
fun CollapsableLazyColumn(
    sections: List<CollapsibleSection>,
    modifier: Modifier = Modifier
) {
    // Manage collapsed state
    val collapsedStates = remember(sections) {
        // A value of true means collapsed, so every section starts closed and the list first shows
        // headers only.
        sections.map { true }.toMutableStateList()
    }
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current

    LazyColumn(modifier = modifier) {
        sections.forEachIndexed { index, section ->

            item(key = "header_$index") {
                // Rows are shown when the flag is false, so expanded is its negation: a closed
                // section's header gets expanded = false.
                ListItemHeader(
                    dataItem = section,
                    expanded = !collapsedStates[index],
                    onItemClick = {
                        if (index >= 0 && index < 4) {
                            // Only indices 0 to 3 toggle, and these are the four sections with
                            // rows in buildSections. Reordering that list changes which header
                            // opens, links or shares.
                            collapsedStates[index] = !collapsedStates[index]
                        } else if (index == 4) {
                            uriHandler.openUri("https://app-site.example/homepage/privacy-policy/")
                        } else if (index == 5) {
                            uriHandler.openUri("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")
                        } else if (index == 6) {
                          // The share template is filled with the app name and the package name,
                          // in that order, and the result is passed to RingtoneLibrary.shareText.
                          val message = context.getString(
                                R.string.share_template,
                                context.getString(R.string.app_name),
                                context.packageName
                            )
                           RingtoneLibrary.shareText(message, context)
                        }

                    }
                )
            }

            // Each open section adds one list item per row, directly after its header item.
            // Sections 4 to 6 never open, and their row lists are empty anyway.
            if (!collapsedStates[index]) {
                items(section.rows) { row ->
                    ListItemBody(row)
                }
            }
        }
    }
}

@Composable
fun DrawerBody(modifier: Modifier = Modifier) {
    // A fresh section list is built on every composition. It is passed to CollapsableLazyColumn,
    // which remembers its collapsed flags keyed on that list.
    CollapsableLazyColumn(buildSections(), modifier)
}

@Composable
fun Header() {
    Column(
        modifier = Modifier
            .background(
                AppColors.darkScheme
            )
            .padding(16.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Image(
            painter = painterResource(R.drawable.app_icon),
            "",
            modifier = Modifier.size(70.dp)
        )

        Text(
            text = stringResource(R.string.app_name),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 20.sp
        )

        // The version is a fixed literal here; it is not read from the installed package.
        Text(
            text = "v4.06",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp
        )

    }
}

/**
 * The parameter defaults to "test" when no text is given. Each row is rendered as markup,
 * start-aligned, with 16 dp of horizontal padding.
 */
@Composable
fun ListItemBody(text: String = "test")
{
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
    ) {
        // Rows may contain HTML markup such as <b> and <br>
        TextWithHTMLSupport(
            Modifier
                .padding(horizontal = 16.dp, vertical = 4.dp),
            text,
            MaterialTheme.colorScheme.onSurface,
            gravity = Gravity.START
        )
    }
}

@Composable
fun ListItemHeader(
    dataItem: CollapsibleSection,
    expanded: Boolean,
    onItemClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surface)
            .clickable { onItemClick() }
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        // If the icon exists, show it, else reserve space
        if (dataItem.icon != null) {
            Icon(
                imageVector = dataItem.icon,
                contentDescription = "",
                modifier = Modifier.padding(horizontal = 10.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )
        } else {
            // The width matches the space a section icon takes: the default 24 dp Material icon
            // plus 10 dp of padding on each side gives 44 dp. Titles therefore line up whether or
            // not a section has an icon.
            Spacer(modifier = Modifier.width(44.dp))
        }

        // ---- Title ----
        Text(
            text = dataItem.title,
            modifier = Modifier
                .padding(vertical = 10.dp)
                .weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp
        )


        // ---- Expand / Collapse Icon ----
        val arrowIcon = when {
            // This case is checked before expanded, so a section with no rows always shows the
            // link icon. That holds for privacy policy, more apps and share.
            dataItem.rows.isEmpty() -> {
                AboutIcons.link
            }
            expanded -> {
                AboutIcons.expandLess
            }

            else -> AboutIcons.expandMore
        }

        Icon(
            imageVector = arrowIcon,
            contentDescription = "",
            modifier = Modifier.padding(horizontal = 10.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    // --- Bottom Divider (Optional) ---
    if (expanded) {
        // The divider is emitted after the Row, so it appears under the header of an open section,
        // between it and the first body row.
        HorizontalDivider(
            thickness = Dp.Hairline,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}

/**
 * The function is composable because stringResource can only be called during composition. Rows
 * may mix plain text with <b> and <br> markup, which ListItemBody renders.
 */
@Composable
fun  buildSections(): List<CollapsibleSection> {
    // The seven sections come in a fixed order. Indices 0 to 3 (alarm sounds, widget, permissions,
    // legal) carry rows, and indices 4 to 6 (privacy policy, more apps, share) carry none.
    // CollapsableLazyColumn maps each index to its click behaviour.
    return listOf(
        CollapsibleSection(
            title = stringResource(R.string.alarm_sounds_title_guide),
            icon = AboutIcons.alarm,
            rows = listOf(
                stringResource(R.string.alarm_sound_text_guide)
            )
        ),
        CollapsibleSection(
            title = stringResource(R.string.widget_title_guide),
            icon = AboutIcons.widget,
            rows = listOf(
                stringResource(R.string.widget_text_guide, stringResource(R.string.app_name))
            )
        ),
        CollapsibleSection(
            title = stringResource(R.string.permissions),
            icon = AboutIcons.permissions,
            rows = listOf(
                "<b>" + stringResource(R.string.contacts) + "</b>",
                "-" + stringResource(R.string.permission_contacts_modify_title) + "<br>" + stringResource(
                    R.string.permission_contacts
                ),
                "<b>" + stringResource(R.string.storage) + "</b>",
                "-" + stringResource(R.string.permission_storage_read_title) + "<br>" + stringResource(
                    R.string.permission_storage
                ),
                "-" + stringResource(R.string.permission_storage_modify_title) + "<br>" + stringResource(
                    R.string.permission_storage
                ),
                "<b>" + stringResource(R.string.other) + "</b>",
                "-" + stringResource(R.string.permission_network_receive_data_title) + "<br>" + stringResource(
                    R.string.permission_network
                ),
                "-" + stringResource(R.string.permission_network_connections_title) + "<br>" + stringResource(
                    R.string.permission_network
                ),
                "-" + stringResource(R.string.permission_network_access_title) + "<br>" + stringResource(
                    R.string.permission_network
                ),
                "-" + stringResource(R.string.permission_modify_settings_title) + "<br>" + stringResource(
                    R.string.permission_modify_settings
                ),

                )
        ),
        CollapsibleSection(
            title = stringResource(R.string.legal_notice),
            icon = AboutIcons.legal,
            rows = listOf(
                stringResource(R.string.legal_notice_1, stringResource(R.string.app_name)),
                stringResource(R.string.legal_notice_2)
            )
        ),
        CollapsibleSection(
            title = stringResource(R.string.privacy_policy),
            icon = AboutIcons.privacy,
            rows = emptyList()
        ),
        CollapsibleSection(
            title = stringResource(R.string.moreapps),
            icon = AboutIcons.moreApps,
            rows = emptyList()
        ),
        CollapsibleSection(
            title = stringResource(R.string.share),
            icon = AboutIcons.share,
            rows = emptyList()
        )
    )


}
