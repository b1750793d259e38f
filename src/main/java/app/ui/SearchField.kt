/*
 * This is a controlled field: the text shown is always the searchText passed in. The caller must
 * feed each onChange value back into searchText, or typing appears to do nothing. A search icon,
 * the editable text and a close button share one row and one onSurface text color.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/**
 * Single-line search field shown in the top bar in place of the title. It takes the focus when it
 * opens; every edit goes to onChange, the keyboard's search key hides the keyboard and calls
 * onSearch, and the close button calls onClose.
 */
@Composable
fun SearchField(
    modifier: Modifier = Modifier,
    placeholderText: String,
    onClose: () -> Unit,
    onChange: (String) -> Unit,
    onSearch: () -> Unit,
    searchText: String
) {
    // remember keeps the same FocusRequester across recompositions, so the one attached to the
    // field is the one that focus is requested on.
    val focusRequester = remember { FocusRequester() }
    // This can be null when no software keyboard controller is available, which is why both hide
    // calls use a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    val textColor = MaterialTheme.colorScheme.onSurface
    val textStyle = MaterialTheme.typography.bodyMedium.copy(color = textColor)

    // Keyed on Unit, so focus is requested once when the field enters the composition, not again
    // after each keystroke.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            modifier = Modifier.padding(horizontal = 4.dp),
            tint = textColor
        )
        // weight(1f) gives the text all the width left after the leading icon and the 24dp close
        // button.
        BasicTextField(
            value = searchText,
            onValueChange = onChange,
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester),
            singleLine = true,
            textStyle = textStyle,
            cursorBrush = SolidColor(textColor),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                keyboardController?.hide()
                onSearch()
            }),
            decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The placeholder shows only while the text is empty, at 60% of the text
                    // color's alpha. innerTextField is drawn after it in the same Box, so the
                    // cursor sits on top.
                    if (searchText.isEmpty()) {
                        Text(
                            text = placeholderText,
                            style = textStyle,
                            color = textColor.copy(alpha = 0.6f),
                            maxLines = 1
                        )
                    }
                    innerTextField()
                }
            }
        )
        // Like the search key, closing hides the keyboard before handing control to the caller.
        IconButton(
            onClick = {
                keyboardController?.hide()
                onClose()
            },
            modifier = Modifier.size(24.dp)
        ) {
            // Unlike the search icon's null description, this label is read out by accessibility
            // services.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Close search",
                tint = textColor
            )
        }
    }
}
