/*
 * Stands in for the track-analysis engine (libtrtool), which is not here. It keeps the paths and
 * flags it is given; asked to process a track, it reports that no analysis is available.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct trtool {
    char *output_dir;
    char *resorts_dir;
    char **source_paths;
    int source_count;
    int single_run;
    int has_runs;
    char error[160];
} trtool;

static char *copy_string(const char *s)
{
    char *c = malloc(strlen(s) + 1);
    if (c != NULL)
        strcpy(c, s);
    return c;
}

trtool *trtool_new(void)
{
    return calloc(1, sizeof(trtool));
}

void trtool_free(trtool *t)
{
    int i;
    for (i = 0; i < t->source_count; i++)
        free(t->source_paths[i]);
    free(t->source_paths);
    free(t->output_dir);
    free(t->resorts_dir);
    free(t);
}

void trtool_set_output_dir(trtool *t, const char *path)
{
    free(t->output_dir);
    t->output_dir = copy_string(path);
}

void trtool_set_resorts_dir(trtool *t, const char *path)
{
    free(t->resorts_dir);
    t->resorts_dir = copy_string(path);
}

void trtool_add_source_path(trtool *t, const char *path)
{
    char **paths = realloc(t->source_paths, (t->source_count + 1) * sizeof(char *));
    if (paths == NULL)
        return;
    t->source_paths = paths;
    t->source_paths[t->source_count++] = copy_string(path);
}

void trtool_set_single_run(trtool *t, int single_run)
{
    t->single_run = single_run;
}

/* Returns 1 when the track was analysed; here it never is, and the error says why. */
int trtool_process(trtool *t)
{
    t->has_runs = 0;
    snprintf(t->error, sizeof(t->error),
             "no track analysis engine: %d source path(s) not processed", t->source_count);
    return 0;
}

/* Whether the last analysis found runs. */
int trtool_has_runs(const trtool *t)
{
    return t->has_runs;
}

const char *trtool_error(const trtool *t)
{
    return t->error;
}
